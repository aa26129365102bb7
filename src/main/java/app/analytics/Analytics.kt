package app.analytics

import android.content.Context
import android.os.Bundle
import com.selrivio.puzzle.numpuz.SelriVioApplication
import app.purchase.dao.PrefDao
import app.util.ErrorLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Process-wide wrapper over Firebase Analytics and messaging. Every failure is logged and
 * swallowed, so callers never see an exception from here.
 */
object Analytics {
    /**
     * Created lazily on the first log call, from the application context and under this object's
     * lock.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    private fun subscribeToTopic(topic: String) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
        } catch (e: Exception) {
            ErrorLogger.logException(Analytics::class.java.simpleName, e)
        }
    }

    /**
     * Flags are stored through PrefDao, not in analytics.
     */
    fun getFlag(context: Context, key: String): Boolean {
        return PrefDao.getBoolean(context, key)
    }

    fun subscribeToGeneralTopic() {
        subscribeToTopic("/topics/General")
    }

    /**
     * Runs once per launch, off the main thread: subscribes to the general messaging topic.
     */
    fun initialize() {
        subscribeToGeneralTopic()
    }

    /**
     * Logs the event with its action and label, the same keys logCategoryEvent uses.
     */
    fun logEvent(event: String, eventAction: String, eventLable: String) {
        val bundle = Bundle()
        bundle.putString("Action", eventAction)
        bundle.putString("Label", eventLable)
        logEvent(event, bundle)
    }

    /**
     * Synchronized so the lazy creation of firebaseAnalytics happens once, even when logging comes
     * from several threads.
     */
    @Synchronized
    fun logEvent(eventLabel: String, bundle: Bundle) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            firebaseAnalytics!!.logEvent(eventLabel, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(Analytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logCategoryEvent(event: String, eventCategory: String, eventAction: String, eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            // Category, Action and Label are custom parameter keys shared by logCategoryEvent and
            // logSelectContent.
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLable)
            firebaseAnalytics!!.logEvent(event, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(Analytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logSelectContent(eventCategory: String, eventAction: String, eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            bundle.putString("Category", eventCategory)
            bundle.putString("Action", eventAction)
            bundle.putString("Label", eventLable)
            // Same parameters as logCategoryEvent, but always sent under the standard
            // select_content event name.
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(Analytics::class.java.simpleName, e)
        }
    }

    @Synchronized
    fun logSelectItem(eventLable: String) {
        try {
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(SelriVioApplication.instance.applicationContext)
            }
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventLable)
            // The label is sent twice: under the standard item-name parameter and under a custom
            // key.
            bundle.putString("EVENT_LABEL", eventLable)
            firebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(Analytics::class.java.simpleName, e)
        }
    }

    fun setFlag(context: Context, key: String, value: Boolean) {
        PrefDao.putBoolean(context, key, value)
    }
}
