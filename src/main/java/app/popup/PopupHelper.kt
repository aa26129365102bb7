/*
 * Decides when to show the game's rate, remove-ads, more-games and app-update popups, and when to
 * start the Play in-app update and review flows. Each popup is inflated into a container ViewGroup
 * that the caller supplies. Most show methods first check gates kept in PrefDao, such as
 * first-open time, last-shown timestamps, counters and flags, together with remote config values.
 * They then clear the container, inflate a layout, wire its buttons and record new timestamps so
 * that later calls are throttled. Most button handlers report back through the caller's Callback,
 * and hidePopup tears the container down. The review path keeps state between calls:
 * prefetchReviewInfo fills reviewInfo, which showRatePopup later consumes.
 */
package app.popup

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import app.analytics.Analytics
import app.purchase.dao.PrefDao
import app.purchase.dao.PurchaseDao
import app.util.AppExecutors
import app.util.DateUtils
import app.util.ErrorLogger
import app.util.ImageRepository
import app.util.StoreLauncher
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.AppUpdateSection
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.Callback
import com.selrivio.puzzle.numpuz.model.FeedbackData
import com.selrivio.puzzle.numpuz.model.MoreGameHolder
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import remoteconfig.RemoteConfigHelper
import com.selrivio.puzzle.numpuz.R.id as ViewIds
import java.util.Calendar

/**
 * A singleton, so reviewInfo and reviewRequested are shared by every caller for the life of the
 * process.
 */
object PopupHelper {

    /**
     * Holds the handle from the last successful requestReviewFlow. Nothing here clears it after
     * use, so later showRatePopup calls can launch the review flow with it again.
     */
    private var reviewInfo: ReviewInfo? = null

    /**
     * True from prefetchReviewInfo until onReviewInfoFetched runs. While it is true, showRatePopup
     * takes the review branch even though no ReviewInfo has arrived yet.
     */
    private var reviewRequested = false

    /**
     * Runs inside the success listener of checkInAppUpdate. Nothing happens unless an update is
     * available, and the flexible flow is tried only when the immediate one is not allowed. The
     * retry counter under key and the shown time are written only when the flow starts without
     * throwing, so a failed start neither uses up a retry nor restarts the one-day wait.
     */
    private fun requestAppUpdate(
        appUpdateManager: AppUpdateManager,
        context: Activity,
        key: String,
        appUpdateInfo: AppUpdateInfo
    ) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // 9010 and 9011 are the request codes of the immediate and the flexible update
                    // flow.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        context,
                        9010
                    )
                    // Bumps the per-target-version counter that checkInAppUpdate compares with the
                    // remote retry limit, e.g. 1 becomes 2.
                    PrefDao.putInt(context, key, PrefDao.getInt(context, key, 0) + 1)
                    // This timestamp starts the one-day wait that checkInAppUpdate checks before
                    // asking Play again.
                    PrefDao.putLong(
                        context,
                        "pref_inapp_update_popup_shown_time",
                        Calendar.getInstance().timeInMillis
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // The exception is logged and swallowed. The counter and timestamp writes come
                    // after the throwing call, so they are skipped.
                    ErrorLogger.logException(PopupHelper::class.java.simpleName, e)
                }
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        context,
                        9011
                    )
                    // Same bookkeeping as the immediate branch, so both flow types share one retry
                    // budget and one wait.
                    PrefDao.putInt(context, key, PrefDao.getInt(context, key, 0) + 1)
                    PrefDao.putLong(
                        context,
                        "pref_inapp_update_popup_shown_time",
                        Calendar.getInstance().timeInMillis
                    )
                } catch (e: IntentSender.SendIntentException) {
                    ErrorLogger.logException(PopupHelper::class.java.simpleName, e)
                }
            }
        }
    }

    /**
     * Runs on every tap of the remove-ads CTA. It calls the caller's callback with 1, the only
     * value that lets showRemoveAdsPopup's caller tell a purchase tap from the dismissal, which
     * sends 0. Nothing in this method hides the popup.
     */
    private fun setupRemoveAdsCta(
        view: View?,
        context: Context,
        callback: Callback,
        v: View?
    ) {
        // view is the inflated popup that showRemoveAdsPopup passes in, which is never null there,
        // so the !! holds at that call site.
        val tvRemoveAdsCta = view!!.findViewById<TextView>(ViewIds.tvRemoveAdsCTA)
        ClickHelper.playBounceAnimation(tvRemoveAdsCta, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "PopupRemoveAdsCTAClick",
                    "PopupRemoveAdsCTAClick",
                    "PopupRemoveAdsCTAClick"
                )
                callback.call(1)
            }
        })
    }

    /**
     * Dismiss counterpart of setupRemoveAdsCta: it logs the dismissal and calls the callback with
     * 0, without hiding anything itself.
     */
    private fun setupRemoveAdsClose(
        view: View?,
        context: Context,
        callback: Callback,
        v: View?
    ) {
        val ivRemoveAdsClose = view!!.findViewById<ImageView>(ViewIds.ivRemoveAdsClose)
        ClickHelper.playBounceAnimation(ivRemoveAdsClose, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "PopupRemoveAdsDismissClick",
                    "PopupRemoveAdsDismissClick",
                    "PopupRemoveAdsDismissClick"
                )
                callback.call(0)
            }
        })
    }

    /**
     * Completion listener of requestReviewFlow. It clears reviewRequested whether or not the
     * request succeeded. On failure, reviewInfo keeps whatever it held before, which is null if no
     * earlier request succeeded.
     */
    private fun onReviewInfoFetched(task: Task<ReviewInfo>) {
        reviewRequested = false
        if (task.isSuccessful) {
            reviewInfo = task.result
        }
    }

    /**
     * Returns early when no ReviewInfo has arrived yet, e.g. while a prefetch is still pending. In
     * that case showRatePopup shows nothing and returns false.
     */
    private fun launchReviewFlow(context: Activity) {
        if (reviewInfo == null) return
        val manager: ReviewManager = ReviewManagerFactory.create(context)
        // The completion listener runs on any completion, whether or not Play actually displayed a
        // review dialog.
        manager.launchReviewFlow(context, reviewInfo!!).addOnCompleteListener { task: Task<Void?> ->
            onReviewFlowFinished(
                context,
                task
            )
        }
    }

    /**
     * Marks the user as having rated without inspecting the task outcome. PREF_RATE_GIVEN raises
     * showRatePopup's wait from 2 to 7 days. It also switches the feedback button in
     * inflateRatePopup to its already-rated form.
     */
    private fun onReviewFlowFinished(context: Activity, task: Task<Void?>) {
        PrefDao.putBoolean(context, "PREF_RATE_GIVEN", true)
        PrefDao.putLong(
            context,
            "PREF_IN_APP_RATE_GIVEN_TIME",
            Calendar.getInstance().timeInMillis
        )
    }

    /**
     * Tap handler for the rate button. It opens this app's own store listing, closes through
     * callback(0), then sets PREF_RATE_GIVEN. The analytics label is suffixed with source, e.g.
     * source "default" gives "AppRateNudgeClick_default".
     */
    private fun bindRateUsCta(
        view: View?,
        context: Context,
        callback: Callback,
        source: String,
        v: View?
    ) {
        val tvRateUs = view!!.findViewById<TextView>(ViewIds.tvRateUsCTA)
        ClickHelper.playBounceAnimation(tvRateUs, context, object : Callback {
            override fun call(vararg params: Any?) {
                StoreLauncher.openPlayStoreListing(
                    context,
                    context.packageName
                )
                callback.call(0)
                // Written after the callback returns, so code run by the callback still sees the
                // old flag value.
                PrefDao.putBoolean(context, "PREF_RATE_GIVEN", true)
                Analytics.logSelectContent(
                    "AppRateNudgeClick",
                    "AppRateNudgeClick",
                    "AppRateNudgeClick_$source"
                )
            }
        })
    }

    /**
     * Used only when inflateRatePopup relabels the feedback button because the user has already
     * rated. Setting PREF_ALREADY_RATED makes showRatePopup skip its custom popup on every later
     * call. This label joins source without an underscore, e.g.
     * "AppRateNudgeAlreadyRatedClickdefault".
     */
    private fun bindAlreadyRatedCta(
        view: View?,
        context: Context,
        callback: Callback,
        source: String,
        v: View?
    ) {
        val tvFeedbackUs = view!!.findViewById<TextView>(ViewIds.tvFeedbackUsCTA)
        ClickHelper.playBounceAnimation(tvFeedbackUs, context, object : Callback {
            override fun call(vararg params: Any?) {
                callback.call(0)
                PrefDao.putBoolean(context, "PREF_ALREADY_RATED", true)
                Analytics.logSelectContent(
                    "AppRateNudgeAlreadyRatedClick",
                    "AppRateNudgeAlreadyRatedClick",
                    "AppRateNudgeAlreadyRatedClick" + source
                )
            }
        })
    }

    /**
     * Calls no callback and does not close the popup. It swaps the rate content for the feedback
     * form inside the same view, so the user next submits through bindFeedbackCta or leaves
     * through the close button.
     */
    private fun bindFeedbackUsCta(
        view: View?,
        context: Context,
        source: String,
        v: View?
    ) {
        val tvFeedbackUs = view!!.findViewById<TextView>(ViewIds.tvFeedbackUsCTA)
        ClickHelper.playBounceAnimation(tvFeedbackUs, context, object : Callback {
            override fun call(vararg params: Any?) {
                view.findViewById<ConstraintLayout>(ViewIds.clFeedbackContent).visibility =
                    View.VISIBLE
                view.findViewById<ConstraintLayout>(ViewIds.clRateUsContent).visibility = View.INVISIBLE
                Analytics.logSelectContent(
                    "AppRateNudgeFeedbackClick",
                    "AppRateNudgeFeedbackClick",
                    "AppRateNudgeFeedbackClick_$source"
                )
            }
        })
    }

    /**
     * Submit handler of the feedback form. Empty feedback shows a toast and leaves the popup open,
     * while a single space counts as non-empty and is sent. On a valid submit the database write
     * is handed to a background thread, so the popup closes through callback(0) without waiting
     * for the write.
     */
    private fun bindFeedbackCta(
        view: View?,
        context: Context,
        callback: Callback,
        source: String,
        v: View?
    ) {
        val tvFeedbackCta = view!!.findViewById<TextView>(ViewIds.tvFeedbackCTA)
        ClickHelper.playBounceAnimation(tvFeedbackCta, context, object : Callback {
            override fun call(vararg params: Any?) {
                val editTextView = view.findViewById<EditText>(ViewIds.etFeedback)
                if (editTextView.text != null && editTextView.text.toString().isNotEmpty()) {

                    val nameEditTextView = view.findViewById<EditText>(ViewIds.etName)

                    // The name field is hidden by inflateRatePopup, so its text is normally empty
                    // here. A null text keeps the default empty name.
                    var name = ""
                    if (nameEditTextView.text != null) {
                        name = nameEditTextView.text.toString()
                    }
                    val feedbackData = FeedbackData(name, editTextView.text.toString())

                    submitFeedbackAsync(feedbackData)

                    callback.call(0)
                    Analytics.logSelectContent(
                        "AppRateNudgeFeedbackSubmitClick",
                        "AppRateNudgeFeedbackSubmitClick",
                        "AppRateNudgeFeedbackSubmitClick_$source"
                    )
                    // Set right after the write is queued, even though that write may still fail.
                    // PREF_FEEDBACK_GIVEN lengthens showRatePopup's wait to 7 days.
                    PrefDao.putBoolean(context, "PREF_FEEDBACK_GIVEN", true)
                } else {
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.input_your_feedback),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Close button: it closes through callback(0) and logs, and writes no flag. The day-based wait
     * that showRatePopup started when it displayed the popup decides the next showing.
     */
    private fun bindRateCloseCta(
        view: View?,
        context: Context,
        callback: Callback,
        source: String,
        v: View?
    ) {
        val ivRateClose = view!!.findViewById<ImageView>(ViewIds.ivRateClose)
        ClickHelper.playBounceAnimation(ivRateClose, context, object : Callback {
            override fun call(vararg params: Any?) {
                callback.call(0)
                Analytics.logSelectContent(
                    "AppRateNudgeCloseClick",
                    "AppRateNudgeCloseClick",
                    "AppRateNudgeCloseClick_$source"
                )
            }
        })
    }

    /**
     * Behaves like the close button apart from its analytics label; neither writes a preference.
     */
    private fun bindAskMeLaterCta(
        view: View?,
        context: Context,
        callback: Callback,
        source: String,
        v: View?
    ) {
        val tvAskMeLater = view!!.findViewById<TextView>(ViewIds.tvAskMeLaterCTA)
        ClickHelper.playBounceAnimation(tvAskMeLater, context, object : Callback {
            override fun call(vararg params: Any?) {
                callback.call(0)
                Analytics.logSelectContent(
                    "AppRateNudgeAskMeLaterClick",
                    "AppRateNudgeAskMeLaterClick",
                    "AppRateNudgeAskMeLaterClick_$source"
                )
            }
        })
    }

    /**
     * Slides the rate card up from one card-height below its resting place to 0 over 300 ms. It
     * reads cvRateCard.height, so it must run after layout, which is why inflateRatePopup posts
     * it. A height of 0 would make the card appear without any slide.
     */
    private fun animateCardIn(view: View) {
        val cvRateCard = view.findViewById<CardView>(ViewIds.cvRateCard)
        cvRateCard.translationY = cvRateCard.height.toFloat() // Start offscreen
        // Made visible only now. inflateRatePopup left it INVISIBLE so that it does not flash at
        // its final position before sliding in.
        cvRateCard.visibility = View.VISIBLE

        val animator =
            ObjectAnimator.ofFloat(
                view.findViewById<CardView>(ViewIds.cvRateCard),
                "translationY",
                cvRateCard.height.toFloat(),
                0f
            )
        animator.duration = 300 // milliseconds
        animator.start()
    }

    /**
     * Called from the submit tap handler. Any failure inside the task is caught and logged by
     * saveFeedbackToDatabase, so the tap handler never sees it.
     */
    private fun submitFeedbackAsync(feedbackData: FeedbackData) {
        // The database write runs on a background executor
        AppExecutors.backgroundExecutor.execute {
            saveFeedbackToDatabase(feedbackData)
        }
    }

    /**
     * Stores one entry under feedback_data with a key from push(), which generates a new child key
     * on each call, so repeated submissions do not overwrite each other. The same key goes into
     * the analytics event, so a stored entry can be matched to its event.
     */
    private fun saveFeedbackToDatabase(feedbackData: FeedbackData) {
        try {
            val db = FirebaseDatabase.getInstance()
            val ref: DatabaseReference = db.getReference("feedback_data")
            val id = ref.push().key
            // The Task that setValue returns is not awaited. The analytics event is therefore
            // logged once the write is issued, not when it is confirmed.
            ref.child(id!!).setValue(feedbackData)
            val bundle = Bundle()
            bundle.putString("feedback_key", id)
            Analytics.logEvent("AppRateFeedbackSubmitted", bundle)
        } catch (e: Exception) {
            // Catches everything, including a failed !! on a null key, so nothing escapes to the
            // executor thread.
            ErrorLogger.logException(PopupHelper::class.java.simpleName, e)
        }
    }

    /**
     * Logs using the last dot-separated part of the package name, e.g. "x.y.sudoku" gives
     * "MGCTAClick_sudoku". It then closes through callback(0) and opens that package's store
     * listing. packageName must be non-null, as showMoreGamesPopup already assumes when choosing
     * the entry.
     */
    private fun bindMoreGamesCta(
        view: View?,
        context: Context,
        holder: MoreGameHolder,
        callback: Callback,
        v: View?
    ) {
        val tvMGCta = view!!.findViewById<TextView>(ViewIds.tvMoreGamesCTA)
        ClickHelper.playBounceAnimation(tvMGCta, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "MoreGamePopUp",
                    "MoreGameCTAClicked",
                    "MGCTAClick_" + holder.packageName!!.split(".").last()
                )
                callback.call(0)

                StoreLauncher.openPlayStoreListing(context, holder.packageName)
            }
        })
    }

    /**
     * Dismiss counterpart of bindMoreGamesCta. It uses the same label scheme with "MGCloseClick_",
     * calls callback(0) and launches no store page.
     */
    private fun bindMoreGamesClose(
        view: View?,
        context: Context,
        holder: MoreGameHolder,
        callback: Callback,
        v: View?
    ) {
        val ivMGClose = view!!.findViewById<ImageView>(ViewIds.ivMoreGamesClose)
        ClickHelper.playBounceAnimation(ivMGClose, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "MoreGamePopUp",
                    "MoreGameCloseClicked",
                    "MGCloseClick_" + holder.packageName!!.split(".").last()
                )
                callback.call(0)
            }
        })
    }

    /**
     * Unlike the other popups, the app-update buttons take no callback. They hide the container
     * themselves through an animated hidePopup, which finds clAppUpdateRoot, and this CTA then
     * opens this app's own store listing.
     */
    private fun bindAppUpdateCta(
        view: View?,
        context: Context,
        rootView: ViewGroup,
        v: View?
    ) {
        val tvAppUpdateCta = view!!.findViewById<TextView>(ViewIds.tvAppUpdateCTA)
        ClickHelper.playBounceAnimation(tvAppUpdateCta, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "PopupAppUpdateCTAClick",
                    "PopupAppUpdateCTAClick",
                    "PopupAppUpdateCTAClick"
                )
                hidePopup(rootView, true)
                StoreLauncher.openPlayStoreListing(context, context.packageName)
            }
        })
    }

    /**
     * Only hides the popup and stores nothing, so showAppUpdatePopup shows it again on its next
     * call while the remote minimum still exceeds the build.
     */
    private fun bindAppUpdateClose(
        view: View?,
        context: Context,
        rootView: ViewGroup,
        v: View?
    ) {
        val ivAppUpdateClose = view!!.findViewById<ImageView>(ViewIds.ivAppUpdateClose)
        ClickHelper.playBounceAnimation(ivAppUpdateClose, context, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logSelectContent(
                    "PopupAppUpdateDismissClick",
                    "PopupAppUpdateDismissClick",
                    "PopupAppUpdateDismissClick"
                )
                hidePopup(rootView, true)
            }
        })
    }

    /**
     * Starts a Play in-app update when remote config targets a version above this build. Gates, in
     * order: API level 21 or higher, a target above the build's version code, retries left for
     * that target, and more than a day since the last flow started. Retries are counted per
     * target, so raising the target resets the budget. For example, with target 15 and a limit of
     * 2 the flow starts at most twice, and a new target of 16 starts again from 0.
     */
    fun checkInAppUpdate(activity: Activity) {
        // Below API 21 the method returns before touching preferences or Play services.
        if (android.os.Build.VERSION.SDK_INT < 21) return
        val minVersion = RemoteConfigHelper.inAppUpdateTargetedAppVersion
        // 13 is the app's version code
        if (13 >= minVersion) return

        // The key embeds the target version, e.g. "pref_inapp_update_retry_count_15".
        val key = "pref_inapp_update_retry_count_$minVersion"
        val oldRetryCount = PrefDao.getInt(activity, key, 0)
        val availableRetryCount = RemoteConfigHelper.inAppUpdateRetryCount
        // Equal counts already stop, so a limit of 2 allows a start only while the count is 0 or
        // 1.
        if (oldRetryCount >= availableRetryCount) return


        val currentTime = Calendar.getInstance().timeInMillis
        val lastPopupTime = PrefDao.getLong(
            activity,
            "pref_inapp_update_popup_shown_time"
        )
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
        val minRetryInterval = (24 * 60 * 60 * 1000).toLong()
        // The comparison is strict, so exactly one day after the last start is still too early.
        if (currentTime > lastPopupTime + minRetryInterval) {
            val appUpdateManager = AppUpdateManagerFactory.create(activity)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            // Only a success listener is attached. If fetching update info fails, nothing is
            // recorded and the next call simply tries again.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                requestAppUpdate(
                    appUpdateManager,
                    activity,
                    key,
                    appUpdateInfo
                )
            }
        }
    }

    /**
     * Returns true only when it inflated the custom rate popup. When in-app review is available
     * and a ReviewInfo is cached or being fetched, the Play review flow is used instead and false
     * is returned. Otherwise, unless the user marked themselves as already rated, the popup needs
     * to be never shown before or past its wait. The player must also have played on at least 2
     * days or won more puzzles than the remote "rate_popup_puzzle_wins".
     */
    fun showRatePopup(activity: Activity, rootView: ViewGroup, callback: Callback): Boolean {
        var canShowRatePopup = false
        if (isInAppReviewAvailable(activity) && (reviewInfo != null || reviewRequested)) {
            launchReviewFlow(activity)
        } else if (!PrefDao.getBoolean(activity, "PREF_ALREADY_RATED")) {
            val lastTimePopupDisplayed =
                PrefDao.getLong(activity, "PREF_RATE_POPUP_SHOW_TIME")
            // A stored time of 0 counts as never shown.
            var shouldShowRatePopup = lastTimePopupDisplayed == 0L
            if (lastTimePopupDisplayed > 0) {
                val calendarToday = Calendar.getInstance()
                val daysSinceLast = DateUtils.daysBetween(
                    DateUtils.calendarOf(lastTimePopupDisplayed),
                    calendarToday
                )
                // daysSinceLast must exceed minDays: at least 3 by default, or at least 8 once
                // feedback or a rating was given.
                var minDays = 2
                if (PrefDao.getBoolean(activity, "PREF_FEEDBACK_GIVEN") ||
                    PrefDao.getBoolean(activity, "PREF_RATE_GIVEN")
                ) {
                    minDays = 7
                }
                shouldShowRatePopup = (daysSinceLast > minDays)
            }

            if (shouldShowRatePopup) {
                // Wins are counted on the currently selected board only.
                val winCount = BoardType.selectedBoard().winCount()
                val playDaysCount = PrefDao.getInt(activity, "PREF_USER_PLAY_DAYS_COUNT", 0)
                val daysRequiredToPlay = 2
                // The win check is strictly greater than the remote threshold here, while
                // showRemoveAdsPopup also accepts an equal count.
                if (playDaysCount >= daysRequiredToPlay ||
                    winCount > RemoteConfigHelper.getInt("rate_popup_puzzle_wins")
                ) {
                    canShowRatePopup = true
                    // The show time and display count are written after inflating, so they record
                    // this showing and restart the wait.
                    inflateRatePopup(activity, rootView, "default", callback)

                    PrefDao.putLong(
                        activity,
                        "PREF_RATE_POPUP_SHOW_TIME",
                        Calendar.getInstance().timeInMillis
                    )
                    val displayCount =
                        PrefDao.getInt(activity, "PREF_RATE_POPUP_DISPLAY_COUNT", 0)
                    PrefDao.putInt(activity, "PREF_RATE_POPUP_DISPLAY_COUNT", displayCount + 1)
                }
            }
        }
        return canShowRatePopup
    }

    /**
     * Returns true only when the popup was inflated, and does nothing for users who hold the
     * remove-ads purchase. Further gates, in order: at least 15 minutes since first app open, and
     * either never shown or more than 2 days since the last showing. The player must also have 2
     * play days or at least the remote "rate_popup_puzzle_wins" wins, the same threshold key the
     * rate popup uses.
     */
    fun showRemoveAdsPopup(context: Context, rootView: ViewGroup, callback: Callback): Boolean {
        var canShowRemoveAdsPopup = false
        if (!PurchaseDao.hasRemoveAdsPurchase()) {
            val currentTime = Calendar.getInstance().timeInMillis
            val firstAppOpenTime = PrefDao.getLong(
                context,
                "PREF_FIRST_APP_OPEN_TIME"
            )

            // 15 * 60 * 1000 = 900,000 ms. Returning here leaves the show time unchanged, so the
            // popup can appear as soon as the 15 minutes pass.
            if (currentTime < (firstAppOpenTime + 15 * 60 * 1000)) {
                return false
            }

            val lastTimePopupDisplayed = PrefDao.getLong(
                context,
                "PREF_REMOVE_ADS_POPUP_SHOW_TIME"
            )
            var shouldShowRemoveAdsPopup =
                lastTimePopupDisplayed == 0L
            if (lastTimePopupDisplayed > 0) {
                val calendarToday = Calendar.getInstance()
                val daysSinceLast = DateUtils.daysBetween(
                    DateUtils.calendarOf(lastTimePopupDisplayed),
                    calendarToday
                )
                val minDays = 2
                // A fixed 2-day wait; unlike showRatePopup, having rated or given feedback does
                // not change it.
                shouldShowRemoveAdsPopup = (daysSinceLast > minDays)
            }

            if (shouldShowRemoveAdsPopup) {
                val playDaysCount = PrefDao.getInt(context, "PREF_USER_PLAY_DAYS_COUNT", 0)
                val winCount = BoardType.selectedBoard().winCount()
                val daysRequiredToPlay = 2
                if (winCount >= RemoteConfigHelper.getInt("rate_popup_puzzle_wins") ||
                    playDaysCount >= daysRequiredToPlay
                ) {
                    canShowRemoveAdsPopup = true
                    // Clearing the shared container first means any popup already in it is
                    // replaced, not stacked.
                    rootView.removeAllViews()
                    rootView.visibility = View.VISIBLE

                    val inflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val removeAdsView = inflater.inflate(R.layout.remove_ads_popup, rootView, false)

                    // Backgrounds and text colours are set in code after inflating. The more-games
                    // and app-update popups repeat the same drawable and white-text setup.
                    removeAdsView.findViewById<ConstraintLayout>(ViewIds.clRemoveAdsBg)
                        .setBackground(context.resources.getDrawable(R.drawable.t1_popup_bg));
                    removeAdsView.findViewById<View>(ViewIds.viewRemoveAdsFg)
                        .setBackground(context.resources.getDrawable(R.drawable.t1_popup_fg));
                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsCTA)
                        .setBackground(context.resources.getDrawable(R.drawable.tab_bg));

                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsTitle)
                        .setTextColor(context.resources.getColor(R.color.white));
                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsBody)
                        .setTextColor(context.resources.getColor(R.color.white));
                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsPrice)
                        .setTextColor(context.resources.getColor(R.color.white));
                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsNote)
                        .setTextColor(context.resources.getColor(R.color.white));
                    removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsFooter)
                        .setTextColor(context.resources.getColor(R.color.white));

                    val tvRemoveAdsCta = removeAdsView.findViewById<TextView>(ViewIds.tvRemoveAdsCTA)
                    // Each tap plays the bounce animation, then runs the CTA action.
                    tvRemoveAdsCta.setOnClickListener { v ->
                        setupRemoveAdsCta(
                            removeAdsView,
                            context,
                            callback,
                            v
                        )
                    }

                    val removeAdsCloseView = removeAdsView.findViewById<ImageView>(ViewIds.ivRemoveAdsClose)
                    removeAdsCloseView.setOnClickListener { v ->
                        setupRemoveAdsClose(
                            removeAdsView,
                            context,
                            callback,
                            v
                        )
                    }
                    // Added before animatePopupIn so the scale animation runs on an attached view.
                    // hidePopup later finds this popup by clRemoveAdsRoot.
                    rootView.addView(removeAdsView)

                    val popup = removeAdsView.findViewById<ConstraintLayout>(ViewIds.clRemoveAdsRoot)
                    animatePopupIn(popup)
                    Analytics.logSelectContent(
                        "PopupRemoveAdsShown",
                        "PopupRemoveAdsShown",
                        "PopupRemoveAdsShown"
                    )

                    // Recorded only once the popup is on screen, so a call blocked by any gate
                    // never restarts the 2-day wait.
                    PrefDao.putLong(
                        context,
                        "PREF_REMOVE_ADS_POPUP_SHOW_TIME",
                        Calendar.getInstance().timeInMillis
                    )
                    val displayCount =
                        PrefDao.getInt(context, "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT", 0)
                    PrefDao.putInt(
                        context,
                        "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT",
                        displayCount + 1
                    )
                }
            }
        }
        return canShowRemoveAdsPopup
    }

    /**
     * Looks for the first known popup root inside the container, checking ids in the fixed order
     * below. With animate set, it shrinks that root from scale 1 to 0.3 over 150 ms and leaves the
     * rest to PopupHideListener. Without animate, or when none of these roots is present, the
     * container is emptied and made INVISIBLE at once.
     */
    fun hidePopup(popupView: ViewGroup, animate: Boolean) {
        var popup: ConstraintLayout? = null
        if (popupView.findViewById<View?>(R.id.clResumePopupRoot) != null) {
            popup = popupView.findViewById(R.id.clResumePopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clRewardPopupRoot) != null) {
            popup = popupView.findViewById(R.id.clRewardPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clSettingsPopupRoot) != null) {
            popup = popupView.findViewById(R.id.clSettingsPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clRemoveAdsRoot) != null) {
            popup = popupView.findViewById(R.id.clRemoveAdsRoot)
        } else if (popupView.findViewById<View?>(R.id.clMoreGamesRoot) != null) {
            popup = popupView.findViewById(R.id.clMoreGamesRoot)
        } else if (popupView.findViewById<View?>(R.id.clActionPopupRoot) != null) {
            popup = popupView.findViewById(R.id.clActionPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clResultPopupRoot) != null) {
            popup = popupView.findViewById(R.id.clResultPopupRoot)
        } else if (popupView.findViewById<View?>(R.id.clGamePlayRewardsRoot) != null) {
            popup = popupView.findViewById(R.id.clGamePlayRewardsRoot)
        } else if (popupView.findViewById<View?>(R.id.clAppUpdateRoot) != null) {
            popup = popupView.findViewById(R.id.clAppUpdateRoot)
        }

        if (popup != null && animate) {
            // Resets scale in case a show animation was still running, so the shrink always starts
            // from full size.
            popup.scaleX = 1f
            popup.scaleY = 1f
            popup.visibility = View.VISIBLE
            popup.animate().scaleX(0.3f).scaleY(0.3f).setDuration(150)
                .setListener(
                    PopupHideListener(
                        popupView
                    )
                )
        } else {
            // Also reached when animate is true but no listed root was found.
            popupView.removeAllViews()
            popupView.visibility = View.INVISIBLE
        }
    }

    /**
     * Must run before showRatePopup for its review branch to be taken. It marks a request as
     * pending and asks Play for a ReviewInfo, which onReviewInfoFetched stores on completion. When
     * in-app review is unavailable, it only clears the pending flag, so showRatePopup falls
     * through to the custom popup.
     */
    fun prefetchReviewInfo(context: Context) {
        if (!isInAppReviewAvailable(context)) {
            reviewRequested = false
            return
        }
        reviewRequested = true
        val manager: ReviewManager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            this.onReviewInfoFetched(
                task
            )
        }
    }

    /**
     * Builds the rate popup in the container, wires its five buttons and can also be called
     * directly, e.g. with source "btnRate". source labels every analytics event and selects the
     * feedback button's form. After a rating, any other source turns it into an already-rated
     * button that stops later automatic showings. No show time is recorded here; showRatePopup
     * does that.
     */
    fun inflateRatePopup(
        context: Context,
        rootView: ViewGroup,
        source: String,
        callback: Callback
    ) {
        Analytics.logSelectContent("AppRatePopupShown", "AppRatePopupShown", "AppRatePopupShown_$source")

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rateUsView = inflater.inflate(R.layout.rate_popup, rootView, false)

        val nameEditTextView = rateUsView.findViewById<EditText>(ViewIds.etName)
        // Hidden, so bindFeedbackCta normally reads an empty name.
        nameEditTextView.visibility = View.GONE

        val cardRateUsView = rateUsView.findViewById<CardView>(ViewIds.cvRateCard)
        // Kept invisible until animateCardIn moves it below its resting place and reveals it.
        cardRateUsView.visibility =  View.INVISIBLE

        val tvRateUsCta = rateUsView.findViewById<TextView>(ViewIds.tvRateUsCTA)
        tvRateUsCta.setOnClickListener { v ->
            bindRateUsCta(
                rateUsView,
                context,
                callback,
                source,
                v
            )
        }

        // Start state: rate content visible and feedback form hidden; bindFeedbackUsCta swaps
        // them.
        rateUsView.findViewById<ConstraintLayout>(ViewIds.clRateUsContent).visibility = View.VISIBLE
        rateUsView.findViewById<ConstraintLayout>(ViewIds.clFeedbackContent).visibility =
            View.INVISIBLE

        // Both branches wire the same button, tvFeedbackUsCTA; only the label and the handler
        // differ.
        if (PrefDao.getBoolean(context, "PREF_RATE_GIVEN") &&
            source != "btnRate"
        ) {
            val tvFeedback = rateUsView.findViewById<TextView>(ViewIds.tvFeedbackUsCTA)
            tvFeedback.text = context.resources.getString(R.string.rate_btn_no_already)
            tvFeedback.setOnClickListener { v: View? ->
                bindAlreadyRatedCta(
                    rateUsView,
                    context,
                    callback,
                    source,
                    v
                )
            }
        } else {
            val tvFeedback = rateUsView.findViewById<TextView>(ViewIds.tvFeedbackUsCTA)
            tvFeedback.setOnClickListener { v: View? ->
                bindFeedbackUsCta(
                    rateUsView,
                    context,
                    source,
                    v
                )
            }
        }

        val tvFeedbackCta = rateUsView.findViewById<TextView>(ViewIds.tvFeedbackCTA)
        tvFeedbackCta.setOnClickListener { v ->
            bindFeedbackCta(
                rateUsView,
                context,
                callback,
                source,
                v
            )
        }

        val ivRateClose = rateUsView.findViewById<ImageView>(ViewIds.ivRateClose)
        ivRateClose.setOnClickListener { v ->
            bindRateCloseCta(
                rateUsView,
                context,
                callback,
                source,
                v
            )
        }

        val tvAskMeLater = rateUsView.findViewById<TextView>(ViewIds.tvAskMeLaterCTA)
        tvAskMeLater.setOnClickListener { v ->
            bindAskMeLaterCta(
                rateUsView,
                context,
                callback,
                source,
                v
            )
        }
        // The container is cleared and the view added only after all listeners are wired.
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        rootView.addView(rateUsView)
        // post defers the slide until the view has been added and laid out, so animateCardIn reads
        // the card's measured height rather than 0.
        rateUsView.post { animateCardIn(rateUsView) }
    }

    /**
     * Grows a popup from 0.3 to full scale over 200 ms. Passing null clears any listener left on
     * the view's animator, such as a PopupHideListener set by hidePopup, so it does not fire at
     * the end of this show animation.
     */
    fun animatePopupIn(popupView: View) {
        popupView.scaleX = 0.3f
        popupView.scaleY = 0.3f
        popupView.visibility = View.VISIBLE
        popupView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(null)
    }

    // In-app review is turned off
    private fun isInAppReviewAvailable(context: Context): Boolean {
        return false
    }

    /**
     * Shows one cross-promotion entry from remote config, walking the remote order list from just
     * after the last stored index. Gates: more than 288,000 ms (4.8 minutes) since first app open
     * and more than 360,000 ms (6 minutes) since the last showing. An entry qualifies only if its
     * icon is saved locally and its app is not installed. Skipped installed or icon-less entries
     * still advance the stored index, so the next call starts past them. Returns true only when an
     * entry was shown.
     */
    fun showMoreGamesPopup(context: Context, rootView: ViewGroup, callback: Callback): Boolean {
        val currentTime = Calendar.getInstance()
        val currentTimeInMillis = currentTime.timeInMillis
        val firstAppOpenTime = PrefDao.getLong(context, "PREF_FIRST_APP_OPEN_TIME")
        val firstOpenDelay = 288000L
        val popupInterval = 360000L
        // Both time gates use strict comparisons.
        if (currentTimeInMillis > (firstAppOpenTime + firstOpenDelay)) {

            val lastPopupDisplayTimeInMillis =
                PrefDao.getLong(context,
                    "MORE_GAMES_POPUP_SHOWN_TIME")

            if (currentTime.timeInMillis > (lastPopupDisplayTimeInMillis + popupInterval)) {
                val mgHolders = RemoteConfigHelper.moreGames
                if (mgHolders != null && !mgHolders.isEmpty()) {
                    val mgOrders = RemoteConfigHelper.moreGamesOrder
                    if (mgOrders != null && !mgOrders.isEmpty()) {
                        val lastIndex = PrefDao.getInt(
                            context,
                            "MORE_GAMES_LAST_INDEX",
                            -1
                        )
                        // With 3 entries and last index 2, i is (2 + 1) % 3 = 0, and the default
                        // -1 also gives 0. A stale index of 5 with 3 entries gives 0 too. The loop
                        // then runs to the end without wrapping, so from i = 2 only the last entry
                        // is tried.
                        val i = (lastIndex + 1) % mgOrders.size
                        var found = false
                        for (j in i until mgOrders.size) {
                            val gameId = mgOrders[j]
                            // An order id missing from the map gives null, which is skipped
                            // without moving the stored index.
                            val mgHolder =
                                mgHolders[gameId]

                            if (mgHolder != null && ImageRepository.isImageSaved(
                                    mgHolder.url
                                ) && !StoreLauncher.isAppInstalled(
                                    context, mgHolder.packageName!!
                                )
                            ) {
                                found = true
                                rootView.removeAllViews()
                                rootView.visibility = View.VISIBLE

                                // Stored before inflating, so this entry counts as shown and the
                                // next call starts after it.
                                PrefDao.putInt(
                                    context,
                                    "MORE_GAMES_LAST_INDEX",
                                    j
                                )
                                PrefDao.putLong(
                                    context,
                                    "MORE_GAMES_POPUP_SHOWN_TIME",
                                    Calendar.getInstance()
                                        .timeInMillis
                                )

                                val inflater =
                                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                val moreGamesView =
                                    inflater.inflate(R.layout.more_games_view, rootView, false)
                                moreGamesView.findViewById<ConstraintLayout>(ViewIds.clMoreGamesBg)
                                    .setBackground(context.resources.getDrawable(R.drawable.t1_popup_bg))
                                moreGamesView.findViewById<View>(ViewIds.viewMoreGamesFg)
                                    .setBackground(context.resources.getDrawable(R.drawable.t1_popup_fg))
                                moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesCTA)
                                    .setBackground(context.resources.getDrawable(R.drawable.tab_bg))

                                moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesTitle)
                                    .setTextColor(context.resources.getColor(R.color.white));
                                moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesDesc)
                                    .setTextColor(context.resources.getColor(R.color.white));

                                val imageView = moreGamesView.findViewById<ImageView>(ViewIds.ivMoreGamesIcon)
                                // Loads the icon saved under the entry's url; isImageSaved was
                                // checked for that url above.
                                val bitmap =
                                    ImageRepository.loadImageFromStorage(mgHolder.url, false)
                                imageView.setImageBitmap(bitmap)

                                // titleV2 and descV2 take priority when non-empty; otherwise title
                                // and desc are used.
                                if (mgHolder.titleV2.isNullOrEmpty()) {
                                    moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesTitle).text =
                                        mgHolder.title
                                } else {
                                    moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesTitle).text =
                                        mgHolder.titleV2
                                }

                                if (mgHolder.descV2.isNullOrEmpty()) {
                                    moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesDesc).text =
                                        mgHolder.desc
                                } else {
                                    moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesDesc).text =
                                        mgHolder.descV2
                                }


                                moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesCTA).text =
                                    mgHolder.cta

                                moreGamesView.findViewById<TextView>(ViewIds.tvMoreGamesCTA)
                                    .setOnClickListener { v: View? ->
                                        bindMoreGamesCta(
                                            moreGamesView,
                                            context,
                                            mgHolder,
                                            callback,
                                            v
                                        )
                                    }

                                moreGamesView.findViewById<ImageView>(ViewIds.ivMoreGamesClose)
                                    .setOnClickListener { v: View? ->
                                        bindMoreGamesClose(
                                            moreGamesView, context, mgHolder, callback, v
                                        )
                                    }

                                rootView.addView(moreGamesView)

                                // Looked up from rootView rather than moreGamesView. The container
                                // was cleared above, so the only clMoreGamesRoot it holds is the
                                // new one.
                                val popup =
                                    rootView.findViewById<ConstraintLayout>(ViewIds.clMoreGamesRoot)
                                animatePopupIn(popup)

                                Analytics.logSelectContent(
                                    "MoreGamePopUp", "MoreGamePopupShown",
                                    "MGPopupShow_" + mgHolder.packageName!!.split(".").last()
                                )
                                // At most one entry is shown per call; found stays true.
                                break
                            } else {
                                // Both skip branches store j so a later call resumes after it. For
                                // example, with orders [a, b, c] and last index 0 the walk starts
                                // at b. If b is installed, 1 is stored, and then c is shown and 2
                                // is stored.
                                if (mgHolder != null && StoreLauncher.isAppInstalled(
                                        context, mgHolder.packageName!!
                                    )
                                ) {
                                    PrefDao.putInt(
                                        context,
                                        "MORE_GAMES_LAST_INDEX", j
                                    )
                                    Analytics.logSelectContent(
                                        "MoreGamePopUp",
                                        "MoreGameAppExists",
                                        "MGAppInstalled_" + mgHolder.packageName!!.split(".").last()
                                    )
                                } else if (mgHolder != null && !ImageRepository.isImageSaved(
                                        mgHolder.url
                                    )
                                ) {
                                    PrefDao.putInt(
                                        context,
                                        "MORE_GAMES_LAST_INDEX", j
                                    )
                                    Analytics.logSelectContent(
                                        "MoreGamePopUp",
                                        "MoreGameIconNotFound",
                                        "MGAppIconMissing_" + mgHolder.packageName!!.split(".").last()
                                    )
                                }
                            }
                        }
                        // False when every remaining entry was skipped. The stored index may still
                        // have moved forward, and MORE_GAMES_POPUP_SHOWN_TIME is untouched, so the
                        // next call may try again at once.
                        return found
                    }
                }
            }
        }
        return false
    }

    /**
     * Shows the update popup when remote config's minimum supported version for this section, or
     * for the app-wide APP entry, exceeds this build's version code. Unlike the other popups it
     * keeps no timestamps or counters, so it appears on every call while that holds. Returns false
     * when there is no map or no entry above the build.
     */
    fun showAppUpdatePopup(
        section: AppUpdateSection,
        context: Context,
        rootView: ViewGroup
    ): Boolean {
        var isPopupVisible = false

        val minSupportedAppVersionMap = RemoteConfigHelper.minSupportedAppVersionMap
        if (minSupportedAppVersionMap != null) {
            // A missing section entry does not block the APP check below, e.g. no section entry
            // and APP at 14 still shows the popup.
            val minVersionForSection = minSupportedAppVersionMap[section.id()]

            // 13 is the app's version code
            if ((minVersionForSection != null &&
                        minVersionForSection > 13) ||
                (minSupportedAppVersionMap[AppUpdateSection.APP.id()] != null &&
                        minSupportedAppVersionMap[AppUpdateSection.APP.id()]!! > 13)
            ) {

                // Replaces whatever popup the container held.
                rootView.removeAllViews()
                rootView.visibility = View.VISIBLE

                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val appUpdateView = inflater.inflate(R.layout.app_update_popup, rootView, false)

                appUpdateView.findViewById<ConstraintLayout>(ViewIds.clAppUpdateBg)
                    .setBackground(context.resources.getDrawable(R.drawable.t1_popup_bg))
                appUpdateView.findViewById<View>(ViewIds.viewAppUpdateFg)
                    .setBackground(context.resources.getDrawable(R.drawable.t1_popup_fg))
                appUpdateView.findViewById<TextView>(ViewIds.tvAppUpdateCTA)
                    .setBackground(context.resources.getDrawable(R.drawable.tab_bg))

                appUpdateView.findViewById<TextView>(ViewIds.tvAppUpdateTitle)
                    .setTextColor(context.resources.getColor(R.color.white));
                appUpdateView.findViewById<TextView>(ViewIds.tvAppUpdateDesc)
                    .setTextColor(context.resources.getColor(R.color.white));

                appUpdateView.findViewById<TextView>(ViewIds.tvAppUpdateCTA)
                    .setOnClickListener { v: View? ->
                        bindAppUpdateCta(
                            appUpdateView,
                            context,
                            rootView,
                            v
                        )
                    }

                appUpdateView.findViewById<ImageView>(ViewIds.ivAppUpdateClose)
                    .setOnClickListener { v: View? ->
                        bindAppUpdateClose(
                            appUpdateView,
                            context,
                            rootView,
                            v
                        )
                    }

                rootView.addView(appUpdateView)
                // hidePopup later finds this popup by clAppUpdateRoot, which gives the app-update
                // buttons their animated hide.
                val popup = appUpdateView.findViewById<ConstraintLayout>(ViewIds.clAppUpdateRoot)
                animatePopupIn(popup)

                Analytics.logSelectContent(
                    "PopupAppUpdateShown",
                    "PopupAppUpdateShown",
                    "PopupAppUpdateShown"
                )

                isPopupVisible = true
            }
        }


        return isPopupVisible
    }

}
