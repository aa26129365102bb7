/*
 * Runs the home screen of the number puzzle. It wires the dashboard buttons to game launches,
 * settings, sharing, rating and a store link, and it shows at most one popup at a time inside the
 * shared popupView overlay. Billing goes through BillingManager. Its callbacks feed the purchase
 * check, the remove_ads price sheet and purchase consumption, while UserDataRepo sync and
 * PurchaseDao decide whether ad and reward views stay on screen. Rewarded video runs through
 * adManager, with a loader popup covering the wait. Each onResume repeats the purchase check, the
 * start-popup chain, the rewarded preload and the sync.
 */
package com.selrivio.puzzle.numpuz.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.AppUpdateSection
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.Callback
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.SoundType
import com.selrivio.puzzle.numpuz.model.SyncCallback
import com.selrivio.puzzle.numpuz.model.UserPurchase
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.interstitial.InterstitialAd
import ads.rewarded.RewardedAdListener
import app.analytics.Analytics
import app.billing.BillingManager
import app.billing.SubscriptionSkus
import app.popup.ClickHelper
import app.popup.PopupHelper
import app.purchase.dao.PurchaseDao
import app.purchase.dao.PrefDao
import app.rewards.UserDataRepo
import app.util.AppExecutors
import app.util.DateUtils
import app.util.ErrorLogger
import app.util.ImageRepository
import app.util.IoExecutors
import app.util.SoundManager
import remoteconfig.RemoteConfigHelper
import app.base.BaseActivity
import kotlinx.android.synthetic.main.activity_dashboard.*
import java.util.Calendar

class HomeActivity : BaseActivity(), View.OnClickListener,
    BillingManager.BillingUpdatesListener {

    /**
     * Arms the two-press exit: the first back press sets it, and almost every button tap clears
     * it, so a tap between presses restarts the count.
     */
    private var backPressedOnce = false
    /**
     * Drives the countdown text in the rewards popup; hidePopup and onPause cancel it so it stops
     * updating a view that is no longer shown.
     */
    private var popupTimer: CountDownTimer? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Stays null when remove_ads was already owned at onCreate, so every billing path either
     * checks it or is reached only when it was created.
     */
    private var billingManager: BillingManager? = null

    /**
     * Cached remove_ads product details, filled by handleSkuDetailsResult and reused so a reopened
     * purchase sheet can show the price without another query.
     */
    private var removeAdsDetails: SkuDetails? = null
    /**
     * True only until the first onResume finishes, so launch-only popups and the in-app update
     * check run once per activity instance.
     */
    private var firstResume = true

    /**
     * Stops the reward countdown while the screen is hidden; the popup stays attached, and its
     * text resumes only if the rewards popup is opened again.
     */
    override fun onPause() {
        popupTimer?.cancel()
        super.onPause()
    }

    private fun showStartPopup(isFirstResume: Boolean) {
        // If a popup is already showing, do nothing
        if (popupView.visibility == View.VISIBLE) return
        // Clears any leftover popup content and timer before PopupHelper decides whether to
        // inflate a new one into popupView.
        hidePopup()

        // Popup helpers report the user's choice through this callback: 0 or no argument closes
        // the popup, 1 opens the purchase sheet, and other values do nothing.
        val onResult = object : Callback {
            override fun call(vararg params: Any?) {
                val action = if (params.isNotEmpty()) params[0] as Int else 0
                when (action) {
                    0 -> hidePopup()
                    1 -> showPurchasePrompt()
                }
            }
        }

        // Records the first launch and its time before any popup is chosen, so the helpers below
        // can read those prefs during this same call.
        if (isFirstResume)
            if (PrefDao.getBooleanOrDefault(this, "PREF_IS_FIRST_APP_LAUNCH", true)) {
                PrefDao.putBoolean(this, "PREF_IS_FIRST_APP_LAUNCH", false)
                PrefDao.putLong(
                    this,
                    "PREF_FIRST_APP_OPEN_TIME",
                    Calendar.getInstance().timeInMillis
                )
            }
        // Priority chain in which only the first helper that returns true gets its popup shown:
        // remove-ads, then rate, then more-games on first resume only; if none shows on first
        // resume, the in-app update check runs instead.
        if (PopupHelper.showRemoveAdsPopup(this, popupView, onResult)) {
            popupView.visibility = View.VISIBLE
        } else if (PopupHelper.showRatePopup(this, popupView, onResult)) {
            popupView.visibility = View.VISIBLE
        } else if (isFirstResume && PopupHelper.showMoreGamesPopup(this, popupView, onResult)) {
            popupView.visibility = View.VISIBLE
        } else if (isFirstResume) {
            PopupHelper.checkInAppUpdate(this)
        }
    }

    /**
     * Decides whether stored purchases need a fresh query from the store, and does nothing until
     * billing has connected with response code 0 (OK in the billing library).
     */
    private fun queryPurchases() {
        val bm = billingManager ?: return

        if (bm.responseCode == 0) {

            var isPurchaseQueryRequired = false
            val userPurchases = PurchaseDao.getAllPurchases()
            if (userPurchases.isNotEmpty()) {
                for (userPurchase in userPurchases) {
                    val bundle = buildPurchaseBundle(userPurchase)
                    // States follow the billing library: 1 is purchased and 2 is pending. A
                    // purchased but unacknowledged order is consumed here, and this branch alone
                    // never asks for a query.
                    if (userPurchase.purchaseState == 1 && !userPurchase.isAcknowledged) {
                        Analytics.logEvent("PURCHASE_ACKNOWLEDGE_STARTED", bundle)
                        billingManager!!.consumePurchase(userPurchase.purchaseToken)
                    } else if (userPurchase.purchaseState == 2) {
                        Analytics.logEvent("PURCHASE_PENDING_QUERY_STARTED", bundle)
                        isPurchaseQueryRequired = true
                    } else {
                        // For settled purchases, queries again only when the last query is older
                        // than the remote cutoff. For example, with a cutoff of 3 and a last query
                        // 5 days ago, 5 > 3 means a query is needed; with no stored time, a query
                        // is always needed.
                        val timeLong = PrefDao.getLong(
                            this, "PREF_LAST_PURCHASE_QUERY_TIME"
                        )
                        var lastQueryCal: Calendar? = null
                        if (timeLong > 0) {
                            lastQueryCal = DateUtils.calendarOf(timeLong)
                        }
                        var isQueryNeeded = true
                        if (lastQueryCal != null) {
                            val todayCal = Calendar.getInstance()
                            isQueryNeeded =
                                DateUtils.daysBetween(lastQueryCal, todayCal) >
                                        RemoteConfigHelper.refreshUserPurchaseCutoffDays.toLong()
                        }
                        if (isQueryNeeded) {
                            Analytics.logEvent("PURCHASE_TIMED_QUERY_STARTED", bundle)
                            isPurchaseQueryRequired = true
                        }
                    }
                }
            }
            // At most one store query per call, however many purchases asked for it; the timestamp
            // is saved only when a query is actually sent, so the day cutoff counts from then.
            if (isPurchaseQueryRequired) {
                billingManager!!.queryPurchases()
                PrefDao.putLong(
                    this,
                    "PREF_LAST_PURCHASE_QUERY_TIME", Calendar.getInstance().timeInMillis
                )
            }
        }
    }

    /**
     * Pulls purchases from the user data store and refreshes balance and ad visibility whether the
     * sync succeeds or fails.
     */
    private fun syncPurchases() {
        UserDataRepo.downSyncPurchases(this, object : SyncCallback {
            override fun failure() {
                refreshBalanceAndAdsUi()
            }

            override fun success() {
                refreshBalanceAndAdsUi()
            }
        })
    }

    /**
     * Builds the analytics payload for a purchase, mapping the numeric state with the same codes
     * queryPurchases checks (2 pending, 1 purchased).
     */
    private fun buildPurchaseBundle(userPurchase: UserPurchase): Bundle {
        val bundle = Bundle()
        bundle.putString("order", userPurchase.orderId)
        val state = when (userPurchase.purchaseState) {
            2 -> "PENDING"
            1 -> "PURCHASED"
            else -> "UNSPECIFIED_STATE"
        }
        bundle.putString("purchase_state", state)
        bundle.putString("is_acknowledged", if (userPurchase.isAcknowledged) "YES" else "NO")
        return bundle
    }

    private fun grantRewardPoints(){
        Analytics.logCategoryEvent("RewardPointsAdded", "HomeScreen", "RewardPointsAdded", "RewardPointsAdded")
        Analytics.logCategoryEvent("RewardPointsAdded", "HomeScreen", "RewardPointsAdded", "RewardPointsAdded")
        // Two calls, each adding the configured amount, so the balance rises by twice
        // homeVideoHintRewardPoints; the toast names both grants, and the home label set in
        // onAdLoaded shows the same doubled sum.
        UserDataRepo.addHintPoints(this, RemoteConfigHelper.homeVideoHintRewardPoints.toInt())
        UserDataRepo.addHintPoints(this, RemoteConfigHelper.homeVideoHintRewardPoints.toInt())
        tvRewardPoints.text = UserDataRepo.getTotalHintPoints(this).toString()
        Toast.makeText(
            this,
            "+" + RemoteConfigHelper.homeVideoHintRewardPoints + " " + resources.getString(R.string.txt_Undo)
                    + ", +" + RemoteConfigHelper.homeVideoHintRewardPoints + " " + resources.getString(R.string.hint), Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Every popup change goes through here: it cancels and drops the countdown first, then lets
     * PopupHelper clear popupView, animated unless isAnimate is false.
     */
    private fun hidePopup(isAnimate: Boolean = true) {
        popupTimer?.let {
            it.cancel()
            popupTimer = null
        }
        PopupHelper.hidePopup(popupView, isAnimate)
    }

    /**
     * Treats the overlay as the reward loader when it is visible and contains a
     * progressRewardLoader view; reward callbacks use this to tell whether the user is waiting on
     * an ad.
     */
    private fun isLoaderShowing(): Boolean {
        val popup = popupView
        return if (popup.visibility != View.VISIBLE) false
        else popup.findViewById<ProgressBar>(R.id.progressRewardLoader) != null
    }

    /**
     * Closes the current popup without animation so the purchase sheet can be added at once. The
     * sheet opens with a spinner, and the price is filled in now or after the async query.
     */
    private fun showPurchasePrompt() {
        hidePopup(false)
        showSubscribePopup()
        val bm = billingManager
        // Before billing has a response code, nothing is queried here; onBillingReady does the
        // query later if the sheet is still open.
        if (bm != null && bm.responseCode > BillingManager.UNSET_RESPONSE) {
            if (removeAdsDetails != null) {
                showProductPrice()
            } else {
                queryProductDetails()
            }
        }
    }

    /**
     * Requests INAPP details for the configured SKU list. The callback is moved to the main
     * executor because the handler touches views.
     */
    private fun queryProductDetails() {
        getBillingManager().querySkuDetailsAsync(
            BillingClient.SkuType.INAPP,
            SubscriptionSkus.skus
        ) { billingResult, skuDetailsList ->
            AppExecutors.mainExecutor.execute {
                handleSkuDetailsResult(billingResult, skuDetailsList)
            }
        }
    }

    /**
     * Shows the price on success, and only while the purchase sheet is still attached
     * (cardSubscription found in popupView); a failed response closes the sheet with an error
     * toast only if it is still open.
     */
    private fun handleSkuDetailsResult(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            if (popupView.visibility == View.VISIBLE &&
                popupView.findViewById<FrameLayout>(R.id.cardSubscription) != null
            ) {
                hidePopup()
                Toast.makeText(this, resources.getString(R.string.purchase_error), Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            if (skuDetailsList != null && skuDetailsList.size > 0) {
                for (item in skuDetailsList) {
                    // Keeps only the remove_ads entry; other SKUs in the list are ignored, and
                    // when several match, the last one wins.
                    if (item.sku == "remove_ads") {
                        removeAdsDetails = item
                    }
                }
                if (popupView.visibility == View.VISIBLE &&
                    popupView.findViewById<FrameLayout>(R.id.cardSubscription) != null
                ) {
                    showProductPrice()
                }
            } else {
                // An OK response with a null or empty list closes whatever popup is open and shows
                // the purchase error.
                hidePopup()
                Toast.makeText(this, resources.getString(R.string.purchase_error), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Builds the rewards popup: watch-ad and remove-ads buttons, hint amounts from remote config,
     * and a timer based on the last daily reward time.
     */
    private fun showRewardsPopup() {
        hidePopup()

        val customView =
            layoutInflater.inflate(R.layout.dashboard_rewards_popup_view, popupView, false)
        customView.findViewById<ImageView>(R.id.ivRewardsClose).setOnClickListener {
            // The popup closes only after the bounce animation calls back, so the tap feedback is
            // seen before the view goes away.
            ClickHelper.playBounceAnimation(customView.findViewById<ImageView>(R.id.ivRewardsClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                }
            })

        }
        val watchButton = customView.findViewById<TextView>(R.id.tvWatchAdCTA)
        watchButton.setOnClickListener {
            ClickHelper.playBounceAnimation(watchButton, this, object : Callback {
                override fun call(vararg params: Any?) {
                    backPressedOnce = false
                    hidePopup()
                    Analytics.logSelectContent("HomeRewardWatchCTAClick", "HomeRewardWatchCTAClick", "HomeRewardWatchCTAClick")
                    startRewardVideo()
                }
            })
        }
        val removeAdsButton = customView.findViewById<TextView>(R.id.tvRemoveAdsCTA)
        removeAdsButton.setOnClickListener {
            ClickHelper.playBounceAnimation(removeAdsButton, this, object : Callback {
                override fun call(vararg params: Any?) {
                    // Hides without animation because showPurchasePrompt immediately adds the
                    // purchase sheet to the same overlay.
                    hidePopup(false)
                    backPressedOnce = false
                    Analytics.logSelectContent("RemoveAdsButtonInPopupClick", "RemoveAdsButtonInPopupClick", "RemoveAdsButtonInPopupClick")
                    showPurchasePrompt()
                }
            })
        }

        customView.findViewById<TextView>(R.id.tvRewardTimer).setOnClickListener {
        }
        customView.findViewById<TextView>(R.id.tvRewardHintCount).apply {
            text =
                "+" + RemoteConfigHelper.homeVideoHintRewardPoints + " " + resources.getString(R.string.hint)
        }
        customView.findViewById<TextView>(R.id.tvDailyHintCount).apply {
            text =
                "+" + RemoteConfigHelper.dailyHintRewardPoints + " " + resources.getString(R.string.hint)
        }
        // The daily reward window is 24 hours from the stored add time. For a reward added 3 hours
        // ago, timeLeft is 21 hours, which goes to the countdown; for a stored time in the future,
        // timeLeft is above 24 hours and whole days are shown instead.
        val rewardTime: Long = PrefDao.getLong(this, "PREF_REWARD_POINTS_ADD_TIME")
        val currentTime = Calendar.getInstance().timeInMillis
        val twentyFourHoursInMs: Long = 24 * 60 * 60 * 1000
        val expirationTime = rewardTime + twentyFourHoursInMs
        val timeLeft = expirationTime - currentTime
        if (timeLeft > twentyFourHoursInMs) {
            // Integer division truncates, so 47 hours left shows as 1 day.
            val daysLeft = timeLeft / twentyFourHoursInMs
            customView.findViewById<TextView>(R.id.tvRewardTimer).apply {
                text = daysLeft.toString() + " " + resources.getString(R.string.days)
            }
        } else {

            // Ticks once a second, and the reference is kept so hidePopup and onPause can cancel
            // it.
            popupTimer = object : CountDownTimer(timeLeft, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Splits the remaining milliseconds into zero-padded hours, minutes and
                    // seconds. For example, 3,725,000 ms gives 3725 s, sec 5, totalMinutes 62, hr
                    // 1, min 2, shown as 01:02:05.
                    val sec = (millisUntilFinished / 1000) % 60
                    val totalMinutes = millisUntilFinished / 1000 / 60
                    val hr = totalMinutes / 60
                    val min = totalMinutes % 60
                    customView.findViewById<TextView>(R.id.tvRewardTimer).apply {
                        val hrStr = hr.toString().padStart(2, '0')
                        val minStr = min.toString().padStart(2, '0')
                        val secStr = sec.toString().padStart(2, '0')
                        text = "$hrStr:$minStr:$secStr"
                    }
                }

                override fun onFinish() {
                }
            }
            popupTimer!!.start()
        }
        // The view is attached before the animation so PopupHelper animates content that is
        // already in the overlay.
        popupView.addView(customView)
        val clMainRoot = customView.findViewById<ConstraintLayout>(R.id.clRewardPopupRoot)
        PopupHelper.animatePopupIn(clMainRoot)
        popupView.visibility = View.VISIBLE
    }

    /**
     * Installs a fresh rewarded listener each time, then shows a loaded ad at once, or puts up the
     * loader popup while an ad loads. The loader case is finished later by the listener callbacks.
     */
    private fun startRewardVideo() {
        adManager.setRewardedListener(object: RewardedAdListener {
            override fun onRewarded() {
                // Closes the loader only if it is still up; points are granted either way.
                if (isLoaderShowing()) hidePopup(false)
                Analytics.logCategoryEvent("RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded")
                grantRewardPoints()
            }

            override fun onAdDismissed() {
                ivRewardVideoIcon.visibility = View.GONE
                tvRewardHintCount.visibility = View.GONE
                // Hides the home watch-ad shortcut after an ad closes and starts loading the next
                // ad, so onAdLoaded can show the shortcut again.
                adManager.loadRewarded(this@HomeActivity)
            }

            override fun onAdLoaded() {
                // If the user is waiting on the loader, the ad is shown as soon as it loads;
                // otherwise the ad is only announced on the home screen, with the doubled reward
                // count as its label.
                if (isLoaderShowing()) {
                    hidePopup(false)
                    Analytics.logCategoryEvent("RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch", "RewardVideoLoaderWatch")
                    adManager.showRewarded(this@HomeActivity)
                } else {
                    ivRewardVideoIcon.visibility = View.VISIBLE
                    tvRewardVideoLabel.visibility = View.VISIBLE
                    tvRewardHintCount.visibility = View.VISIBLE
                    tvRewardHintCount.text = ((RemoteConfigHelper.homeVideoHintRewardPoints) + (RemoteConfigHelper.homeVideoHintRewardPoints)).toString()
                }
            }

            // Load and show failures both hide the home shortcut and close the loader if the user
            // was waiting on it.
            override fun onLoadFailed() {
                ivRewardVideoIcon.visibility = View.GONE
                tvRewardHintCount.visibility = View.GONE
                if (isLoaderShowing()) hidePopup(false)
            }

            override fun onShowFailed() {
                ivRewardVideoIcon.visibility = View.GONE
                tvRewardHintCount.visibility = View.GONE
                if (isLoaderShowing()) hidePopup(false)
            }
        })
        if (adManager.isRewardedLoaded()) {
            adManager.showRewarded(this)
            Analytics.logSelectContent("RewardVideoStart", "RewardVideoStart", "RewardVideoStart")
        } else if (adManager.isRewardedLoading()) {
            Analytics.logSelectContent("RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader")
            showRewardLoader()
        } else {
            Analytics.logSelectContent("RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader")
            showRewardLoader()
            adManager.loadRewarded(this)
        }
    }

    /**
     * Builds the settings popup: a close button, a privacy policy link, and a sound toggle that is
     * saved right away through UserDataRepo.
     */
    private fun showSettingsPopup() {
        Analytics.logCategoryEvent("settingsClick", "HomeScreen", "settingsClick", "settingsClick")
        hidePopup()

        val context = this

        val customView = layoutInflater.inflate(R.layout.settings_popup_view, popupView, false)

        customView.findViewById<ImageView>(R.id.btnSettingClose).setOnClickListener {
            ClickHelper.playBounceAnimation(customView.findViewById<ImageView>(R.id.btnSettingClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                }
            })
        }
        // Local copy of the sound setting that the toggle flips. Any value other than OFF,
        // including null, is treated as on by the toggle and shows the off icon on open.
        var appSoundSetting: SettingStatus? = UserDataRepo.loadSetting(this, SettingType.SOUND)
        customView.findViewById<TextView>(R.id.tvPrivacyPolicy).setOnClickListener {
            // Opening the policy page can throw when no app handles the intent; the error is
            // logged and the popup stays open.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.studio.example/policy.html")
                )
                startActivity(intent)
                Analytics.logCategoryEvent(
                    "PrivacyPolicyClick",
                    "HomeScreen", "PrivacyPolicyClick", "PrivacyPolicyClick"
                )
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(PuzzleGamePlayActivity::class.java.simpleName, e)
            }

        }
        customView.findViewById<ImageView>(R.id.ivSoundToggle).setOnClickListener {
            if (appSoundSetting == SettingStatus.OFF) {
                appSoundSetting = SettingStatus.ON
                UserDataRepo.saveSetting(context, SettingType.SOUND, SettingStatus.ON)
                customView.findViewById<ImageView>(R.id.ivSoundToggle)
                    .setImageDrawable(context.resources.getDrawable(R.drawable.ic_audio_toggle_on))
                // The tick plays only after the setting is saved as ON, so turning sound on gives
                // audible feedback and turning it off stays silent.
                SoundManager.playSoundIfEnabled(context, SoundType.TICK)
                Analytics.logCategoryEvent("HomeSoundClick", "HomeScreen", "HomeSoundClick", "ON")
            } else {
                Analytics.logCategoryEvent("HomeSoundClick", "HomeScreen", "HomeSoundClick", "OFF")
                appSoundSetting = SettingStatus.OFF
                UserDataRepo.saveSetting(context, SettingType.SOUND, SettingStatus.OFF)
                customView.findViewById<ImageView>(R.id.ivSoundToggle)
                    .setImageDrawable(context.resources.getDrawable(R.drawable.icon_audio_toggle_off))
            }
        }
        if (appSoundSetting == SettingStatus.ON) {
            customView.findViewById<ImageView>(R.id.ivSoundToggle)
                .setImageDrawable(context.resources.getDrawable(R.drawable.ic_audio_toggle_on))
        } else {
            customView.findViewById<ImageView>(R.id.ivSoundToggle)
                .setImageDrawable(context.resources.getDrawable(R.drawable.icon_audio_toggle_off))
        }
        popupView.addView(customView)
        val clMainRoot = customView.findViewById<ConstraintLayout>(R.id.clSettingsPopupRoot)
        PopupHelper.animatePopupIn(clMainRoot)
        popupView.visibility = View.VISIBLE
    }

    /**
     * Inflates the purchase sheet with a spinner in place of its title and price; showProductPrice
     * later swaps the spinner for the real text.
     */
    private fun showSubscribePopup() {

        Analytics.logCategoryEvent("SubscribePopupShown", "HomeScreen", "SubscribePopupShown", "SubscribePopupShown")

        val customView = layoutInflater.inflate(R.layout.subscription_view, popupView, false)
        customView.findViewById<FrameLayout>(R.id.cardSubscription).visibility = View.INVISIBLE
        customView.findViewById<Group>(R.id.groupSubscribe).visibility = View.INVISIBLE
        customView.findViewById<ProgressBar>(R.id.progressSubscribe).visibility = View.VISIBLE
        // Swaps the sheet for a plain loader, then starts the purchase flow; any value posted to
        // purchaseResult closes the loader, and the observer is bound to this activity's
        // lifecycle.
        customView.findViewById<TextView>(R.id.tvPurchaseCta).setOnClickListener {
            Analytics.logCategoryEvent("PurchaseCTAClick", "HomeScreen", "PurchaseCTAClick", "PurchaseCTAClick")
            hidePopup()
            val loaderView = layoutInflater.inflate(R.layout.loader_view, popupView, false)
            popupView.addView(loaderView)
            popupView.visibility = View.VISIBLE

            val purchaseResult = MutableLiveData<Boolean>()
            purchaseResult.observe(this, Observer<Boolean> {
                hidePopup()
            })
            getBillingManager().initiatePurchaseFlow(removeAdsDetails, purchaseResult)

        }
        customView.findViewById<ImageView>(R.id.ivSubscribeClose).setOnClickListener {
            hidePopup()
            Analytics.logSelectContent("SubscribePopupCloseClick", "SubscribePopupCloseClick", "SubscribePopupCloseClick")
        }
        popupView.visibility = View.VISIBLE
        popupView.addView(customView)
        // Posted so the card has been measured: it starts one card height below its place and
        // slides up to 0 over 300 ms.
        customView.findViewById<CardView>(R.id.cardSubscription).post(Runnable {
            customView.findViewById<CardView>(R.id.cardSubscription).translationY =
                customView.findViewById<CardView>(R.id.cardSubscription).height.toFloat()
            customView.findViewById<CardView>(R.id.cardSubscription).visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(
                customView.findViewById<CardView>(R.id.cardSubscription), "translationY",
                customView.findViewById<CardView>(R.id.cardSubscription).height.toFloat(), 0f
            )
            animator.duration = 300
            animator.start()
        })
    }

    /**
     * Adds the loader popup that isLoaderShowing detects; it is removed by hidePopup from the
     * reward callbacks.
     */
    private fun showRewardLoader() {

        val customView = layoutInflater.inflate(R.layout.reward_loader_view, popupView, false)
        popupView.addView(customView)
        popupView.visibility = View.VISIBLE
    }

    /**
     * Hides the banner, shop, reward and watch-ad views once remove-ads is owned, but never shows
     * them again, and always refreshes the hint balance.
     */
    private fun refreshBalanceAndAdsUi() {

        if (PurchaseDao.hasRemoveAdsPurchase()) {
            bannerAdContainer.visibility = View.GONE
            ivShop.visibility = View.GONE
            clDiamondAndCoins.visibility = View.GONE
            clWatchAd.visibility = View.GONE
            tvRewardHintCount.visibility = View.GONE
        }
        tvRewardPoints.text = UserDataRepo.getTotalHintPoints(this).toString()

    }

    /**
     * Fills the sheet's title, price and description from the cached details and reveals them in
     * place of the spinner.
     */
    private fun showProductPrice() {
        val subscriptionCardView = popupView.findViewById<CardView>(R.id.cardSubscription)
        if (subscriptionCardView != null) {
            popupView.findViewById<TextView>(R.id.tvProTitle).text =
                resources.getString(R.string.align_it_pro)
            // The card check makes this do nothing if the sheet has already been closed.
            popupView.findViewById<TextView>(R.id.tvProPrice).text = removeAdsDetails!!.price
            popupView.findViewById<TextView>(R.id.tvProDescription).text = removeAdsDetails!!.description
            popupView.findViewById<ProgressBar>(R.id.progressSubscribe).visibility = View.GONE
            popupView.findViewById<Group>(R.id.groupSubscribe).visibility = View.VISIBLE
        }
    }

    /**
     * Non-null assertion: callers must only reach this when onCreate created the manager, that is,
     * when remove_ads was not owned at launch.
     */
    fun getBillingManager(): BillingManager {
        return billingManager!!
    }

    /**
     * On a result with response code 0, asks the manager to query purchases again; any other
     * result or a null result is ignored.
     */
    override fun onBillingError(p0: BillingResult?) {
        p0?.let {
            if (it.responseCode == 0) {
                billingManager!!.queryPurchases()
            }
        }
    }

    /**
     * Back first closes an open popup. Otherwise the first press arms exit with a toast, and a
     * second press with no tap in between leaves the screen.
     */
    override fun onBackPressed() {
        when {
            popupView.visibility == View.VISIBLE -> hidePopup()
            backPressedOnce ->{
                if (!PurchaseDao.hasRemoveAdsPurchase()) {
                    if (interstitialAd != null) {
                        interstitialAd!!.show(this)
                        return
                    }
                }
                Analytics.logCategoryEvent("ExitConfirmClick", "HomeScreen", "ExitConfirmClick", "ExitConfirmClick")
                super.onBackPressed()
            }
            else -> {
                // Stays armed until a button tap resets it; the shown code sets no timeout.
                backPressedOnce = true
                Toast.makeText(this, resources.getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each branch plays the bounce animation first and acts in its callback; every one also
     * disarms the back-press exit.
     */
    override fun onClick(v: View) {
        when {
            v == tvTab1 -> {
                ClickHelper.playBounceAnimation(tvTab1, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        // A pending app-update prompt blocks this action; if the popup was shown,
                        // nothing else happens.
                        if (PopupHelper.showAppUpdatePopup(AppUpdateSection.SINGLE_PLAYER, this@HomeActivity, popupView)) {
                            return
                        }
                        Analytics.logCategoryEvent("PlayButtonClick", "HomeScreen", "PlayButtonClick", "PlayButtonClick")
                        // Until the first-game hint has been seen, the board is set to HARD and
                        // gameplay starts directly, skipping difficulty selection.
                        if (!PrefDao.getBoolean(this@HomeActivity, "PREF_IS_FIRST_GAME_HINT_SHOWN")) {
                            BoardType.selectedBoard().setDisplayLevel(DifficultyLevel.HARD)
                            Analytics.logCategoryEvent("HintGameClicked", "HomeScreen", "HintGameClicked", "HintGameClicked")
                            val prepareGameIntent = Intent(this@HomeActivity, PuzzleGamePlayActivity::class.java)
                            startActivity(prepareGameIntent)
                        } else {
                            val difficultyIntent = Intent(this@HomeActivity, DifficultySelectionActivity::class.java)
                            startActivity(difficultyIntent)
                        }
                    }
                })
            }
            v == tvTab2 -> {
                ClickHelper.playBounceAnimation(tvTab2, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        if (PopupHelper.showAppUpdatePopup(AppUpdateSection.SINGLE_PLAYER, this@HomeActivity, popupView)) {
                            return
                        }
                        Analytics.logCategoryEvent("ResumeGameClick", "HomeScreen", "ResumeGameClick", "ResumeGameClick")
                        // Nothing opens when there is no paused game; onResume normally hides this
                        // tab in that case.
                        if (PrefDao.hasPausedGame(this@HomeActivity)) {
                            val prepareGameIntent = Intent(this@HomeActivity, PuzzleGamePlayActivity::class.java)
                            prepareGameIntent.putExtra(PuzzleGamePlayActivity.getResumeGameExtraKey(), true)
                            startActivity(prepareGameIntent)
                        }
                    }
                })
            }
            v == tvTab3 -> {
                ClickHelper.playBounceAnimation(tvTab3, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        if (PopupHelper.showAppUpdatePopup(AppUpdateSection.SINGLE_PLAYER, this@HomeActivity, popupView)) {
                            return
                        }
                        showSettingsPopup()
                    }
                })
            }
            v == tvTab4 -> {
                ClickHelper.playBounceAnimation(tvTab4, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        // Opens a store page and logs the exception if no activity can handle the
                        // intent.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dsortit%26utm_medium%3Dmgc%26utm_campaign%3Dhp"))
                            startActivity(intent)
                            Analytics.logCategoryEvent("MoreGameClick", "MoreGameClick", "MoreGameClick", "MoreGameClick")
                        } catch (e: java.lang.Exception) {
                            ErrorLogger.logException(HomeActivity::class.java.simpleName, e)
                        }
                    }
                })
            }
            v == clDiamondAndCoins -> {
                ClickHelper.playBounceAnimation(clDiamondAndCoins, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        Analytics.logCategoryEvent("HomeAddRewardClick", "HomeScreen", "HomeAddRewardClick", "HomeAddRewardClick")
                        showRewardsPopup()
                    }
                })
            }
            v == ivShop -> {
                ClickHelper.playBounceAnimation(ivShop, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        Analytics.logCategoryEvent("HomeRemoveAdsIconClick", "HomeScreen", "HomeRemoveAdsIconClick", "HomeRemoveAdsIconClick")
                        showPurchasePrompt()
                    }
                })
            }
            v == ivShare -> {
                ClickHelper.playBounceAnimation(ivShare, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                        sendIntent.type = "text/plain"
                        startActivity(sendIntent)
                        Analytics.logCategoryEvent("HomeAppShareIconClick", "HomeScreen", "HomeAppShareIconClick", "HomeAppShareIconClick")
                    }
                })
            }
            v == ivRateUs -> {
                ClickHelper.playBounceAnimation(ivRateUs, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        // Clears any open popup first so the rate popup is the only content in the
                        // overlay.
                        hidePopup()
                        PopupHelper.inflateRatePopup(this@HomeActivity, popupView, "btnRate", object : Callback {
                            override fun call(vararg params: Any?) {
                                hidePopup()
                            }
                        })
                        Analytics.logCategoryEvent("HomeRatingIconClick", "HomeScreen", "HomeRatingIconClick", "HomeRatingIconClick")
                    }
                })
            }
            v == clWatchAd -> {
                ClickHelper.playBounceAnimation(clWatchAd, this, object : Callback {
                    override fun call(vararg params: Any?) {
                        backPressedOnce = false
                        Analytics.logCategoryEvent("HomeWatchAdIconClicked", "HomeScreen", "HomeWatchAdIconClicked", "HomeWatchAdIconClicked")
                        startRewardVideo()
                    }
                })
            }
        }
    }

    /**
     * Creates the billing manager only when remove_ads is not owned; otherwise the ad views are
     * hidden at once and all billing paths stay idle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        if (!PurchaseDao.hasPurchase("remove_ads")) {
            billingManager = BillingManager(this, this)
        } else {
            refreshBalanceAndAdsUi()
        }
        UserDataRepo.initialize(this)
        adManager.loadBanner(this, bannerAdContainer)

        Analytics.logSelectItem("MainScreen")

        // Analytics set-up runs on the IO executor so it does not block screen creation.
        IoExecutors.ioExecutor.execute {
            Analytics.initialize()
        }

        // Logs the first-open event once, using a persistent flag.
        if (!Analytics.getFlag(this, "FIRSTTIME_APP_OPEN")) {
            Analytics.logCategoryEvent("FirstAppOpen", "FirstAppOpen", "FirstAppOpen", "FirstAppOpen")
            Analytics.setFlag(this, "FIRSTTIME_APP_OPEN", true)
        }
        if (ImageRepository.isNetworkAvailable(this)) {
            Analytics.logCategoryEvent("NetworkAvailable", "NetworkAvailable", "NetworkAvailable", "NetworkAvailable")
        } else {
            Analytics.logCategoryEvent("NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable")
        }
        tvTab1.setOnClickListener(this)
        tvTab2.setOnClickListener(this)
        tvTab3.setOnClickListener(this)
        tvTab4.setOnClickListener(this)
        clDiamondAndCoins.setOnClickListener(this)
        ivShop.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivRateUs.setOnClickListener(this)
        // The overlay gets this listener even though onClick has no branch for it, so taps on it
        // are consumed with no action instead of reaching the views underneath.
        popupView.setOnClickListener(this)
        clWatchAd.setOnClickListener(this)
    }

    /**
     * Order matters: the purchase check and start popup run before the rewarded preload, and the
     * up-sync is started before the down-sync whose callbacks refresh the ad views.
     */
    override fun onResume() {
        super.onResume()
        tvRewardPoints.text = UserDataRepo.getTotalHintPoints(this).toString()
        queryPurchases()
        // Only the first resume passes true, so later resumes skip the first-launch record, the
        // more-games popup and the update check.
        showStartPopup(firstResume)
        firstResume = false
        adManager.loadRewarded(this)
        // The resume tab is shown only while a paused game exists, so it updates after returning
        // from gameplay.
        tvTab2.visibility = if (!PrefDao.hasPausedGame(this)) View.GONE else View.VISIBLE
        UserDataRepo.upSyncPurchases(null)
        syncPurchases()
    }

    /**
     * When the store returns purchases, logs those already known by order id, clears the one-time
     * down-sync flag and syncs again; the UI is refreshed even for an empty or null list.
     */
    override fun onPurchasesQueried(p0: List<Purchase?>?) {
        p0?.takeIf { it.isNotEmpty() }?.let { userPurchases ->
            for (purchase in userPurchases) {
                if (purchase != null) {
                    val savedPurchase = PurchaseDao.getPurchaseByOrderId(purchase.orderId)
                    savedPurchase?.let { up ->
                        val mBundle = buildPurchaseBundle(up)
                        Analytics.logEvent("ON_PURCHASE_UPDATED", mBundle)
                    }
                }
            }
            PrefDao.putBoolean(
                this,
                "PREF_ONE_TIME_USER_PURCHASE_DOWNSYNC_DONE",
                false
            )
            syncPurchases()
        }
        refreshBalanceAndAdsUi()
    }

    /**
     * Covers a purchase sheet opened before billing connected: if the sheet is still on screen,
     * the price query runs now.
     */
    override fun onBillingReady() {
        if (popupView.visibility == View.VISIBLE &&
            popupView.findViewById<CardView>(R.id.cardSubscription) != null) {
            queryProductDetails()
        }
    }
}
