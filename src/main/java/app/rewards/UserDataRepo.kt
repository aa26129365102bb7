/*
 * Keeps the free hint balance, the daily reward and the on/off settings in PrefDao. Purchased hint
 * units live in PurchaseDao and are synced with a Firestore "user_purchase" collection keyed by
 * orderId. Hints are spent from free points first. Sync has two phases: downSyncPurchases runs
 * until it succeeds once, merges remote unit counts into local rows and sets a done flag.
 * upSyncPurchases does nothing until that flag is set, then pushes rows marked upSyncPending at
 * most once per configured interval.
 */
package app.rewards

import android.content.Context
import com.selrivio.puzzle.numpuz.SelriVioApplication
import com.selrivio.puzzle.numpuz.model.SyncCallback
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import com.google.firebase.firestore.FirebaseFirestore
import app.purchase.dao.PrefDao
import app.purchase.dao.PurchaseDao
import app.util.DateUtils
import remoteconfig.RemoteConfigHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

object UserDataRepo {
    /**
     * Runs when the home screen opens: grants today's daily hint reward, so the rewards popup
     * counts down to the next one.
     */
    fun initialize(context: Context) {
        grantDailyRewardPoints(context)
    }

    fun addHintPoints(context: Context?, hintPoints: Int) {
        val newHintPoints = PrefDao.getInt(context!!, "PREF_HINT_POINTS", 0) + hintPoints
        PrefDao.putInt(context, "PREF_HINT_POINTS", newHintPoints)
    }

    // Grants the daily hint reward once a day while the points are below the configured cap.
    fun grantDailyRewardPoints(context: Context?) {
        val lastDay = Calendar.getInstance()
        // A missing time reads as 0, so the first call compares the current day against the epoch.
        lastDay.timeInMillis = PrefDao.getLong(context!!, "PREF_REWARD_POINTS_ADD_TIME")
        val currentDay = Calendar.getInstance()
        val daysDiff = DateUtils.daysBetween(lastDay, currentDay)
        if (daysDiff > 0) {
            val hintPoints = getHintPoints(context).toLong()
            // The cap is checked before adding and only against free points. With a cap of 5, a
            // balance of 4 and a daily grant of 3, the balance becomes 7; at 5 or more nothing is
            // added.
            if (hintPoints < RemoteConfigHelper.maxHintRewardPoints) {
                addHintPoints(context, RemoteConfigHelper.dailyHintRewardPoints.toInt())
            }
            // The time is saved even when the cap blocked the grant, so that day's reward is
            // skipped rather than held for later.
            PrefDao.putLong(context, "PREF_REWARD_POINTS_ADD_TIME", currentDay.timeInMillis)
        }
    }

    fun useHint(context: Context) {
        val hintPoints = getHintPoints(context)
        // Only when free points are 0 or less is one unit taken from the active purchase. If there
        // are no free points and no units, nothing changes.
        if (hintPoints > 0) {
            PrefDao.putInt(context, "PREF_HINT_POINTS", PrefDao.getInt(context, "PREF_HINT_POINTS", 0) - 1)
        } else {
            val purchase = PurchaseDao.findActivePurchase()
            if (purchase != null && purchase.productUnit > 0L) {
                purchase.productUnit = purchase.productUnit - 1
                purchase.upSyncPending = true
                PurchaseDao.insertPurchase(null, purchase)
            }
        }
    }

    fun downSyncPurchases(context: Context, syncCallback: SyncCallback?) {
        // Once the flag is set, later calls return at once.
        if (PrefDao.getBoolean(context, "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE")) return
        val db = FirebaseFirestore.getInstance()
        val docs = db.collection("user_purchase/")
        val purchaseMap = HashMap<String, UserPurchase>()
        val list = ArrayList<String>()
        for (p in PurchaseDao.getAllPurchases()) {
            list.add(p.orderId)
            purchaseMap[p.orderId] = p
        }
        // With no local purchases there is nothing to merge, so the sync is marked done
        // immediately.
        if (list.isEmpty()) {
            PrefDao.putBoolean(context, "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE", true)
            syncCallback?.success()
        } else {
            docs.whereIn("orderId", list).get()
                .addOnSuccessListener { queryDocumentSnapshots ->
                    val documents = queryDocumentSnapshots.documents
                    if (documents.isNotEmpty()) {
                        for (doc in queryDocumentSnapshots.documents) {
                            val purchase =
                                if (doc != null && doc.exists()) doc.toObject<UserPurchase?>(
                                    UserPurchase::class.java
                                ) else null
                            if (purchase != null) {
                                // Keep the lower unit count; a lower local count is pushed up later.
                                val localPurchase = purchaseMap[purchase.orderId]
                                // For example, local 5 and remote 3 keeps 3. Local 2 and remote 3
                                // keeps 2 and flags the row for upload. Equal counts still rewrite
                                // the row.
                                if (localPurchase!!.productUnit >= purchase.productUnit) {
                                    localPurchase.productUnit = purchase.productUnit
                                } else {
                                    localPurchase.upSyncPending = true
                                }
                                PurchaseDao.insertPurchase(null, localPurchase)
                            }
                        }
                    }
                    // The flag is set only on success. On cancel or failure it stays unset, so the
                    // next call queries again and upSyncPurchases stays blocked.
                    PrefDao.putBoolean(context, "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE", true)
                    syncCallback?.success()
                }
                .addOnCanceledListener { syncCallback?.failure() }
                .addOnFailureListener { e -> syncCallback?.failure() }
        }
    }

    fun getHintPoints(context: Context?): Int {
        return PrefDao.getInt(context!!, "PREF_HINT_POINTS", 0)
    }

    fun getTotalHintPoints(context: Context?): Int {
        return PrefDao.getInt(
            context!!,
            "PREF_HINT_POINTS",
            0
        ) + PurchaseDao.getTotalProductUnits()
    }

    fun saveSetting(context: Context, settingType: SettingType, settingStatus: SettingStatus) {
        PrefDao.putString(context, settingType.name, settingStatus.name)
    }

    fun loadSetting(context: Context, settingType: SettingType): SettingStatus {
        val typeName = settingType.name
        val status = PrefDao.getString(context, typeName)
        // Missing or empty means ON. A stored name that matches no SettingStatus makes valueOf
        // throw IllegalArgumentException.
        return if (status.isNullOrEmpty()) SettingStatus.ON else SettingStatus.valueOf(status)
    }

    fun upSyncPurchases(syncCallback: SyncCallback?) {
        val context = SelriVioApplication.instance
        if (!PrefDao.getBoolean(context, "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE")) return
        val timestampInMillis = Calendar.getInstance().timeInMillis
        val prevUpsyncTime = PrefDao.getLong(context, "PREF_LAST_USER_PURCHASE_UP_SYNC_TIME")
        // The configured span is subtracted from a millisecond timestamp. With 3600000, a run
        // within the last hour makes this return early.
        if (prevUpsyncTime > timestampInMillis - RemoteConfigHelper.getInt("user_purchase_upsync_time")) {
            return
        }

        val db = FirebaseFirestore.getInstance()
        val docs = db.collection("user_purchase/")
        val list = PurchaseDao.getPendingSyncPurchases()
        if (list.isNotEmpty()) {
            for (p in list) {
                // The flag is cleared and saved locally right after set() is issued, without
                // waiting for Firestore to confirm the write.
                p.upSyncPending = false
                docs.document(p.orderId).set(p)
                PurchaseDao.insertPurchase(null, p)
            }
            syncCallback?.success()
        }
        // The time is saved even when nothing was pending, so an empty run also starts a new
        // interval. Success is reported only when rows were sent.
        PrefDao.putLong(context, "PREF_LAST_USER_PURCHASE_UP_SYNC_TIME", Calendar.getInstance().timeInMillis)
    }
}
