package ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Holds one rewarded ad at a time. An ad is shown at most once; after a show isLoaded() is false
 * until load() brings the next one. The listener is read when an event arrives, so only the
 * latest listener hears it.
 */
class RewardedAds private constructor() {

    private var rewardedAd: RewardedAd? = null
    private var loading = false
    private var listener: RewardedAdListener? = null

    fun isLoaded() = rewardedAd != null

    fun isLoading() = loading

    fun setListener(listener: RewardedAdListener) {
        this.listener = listener
    }

    /**
     * A call while a request is pending is ignored, so that request is not replaced.
     */
    fun load(context: Context) {
        if (loading) return
        loading = true
        // The load's outcome reaches whichever listener is set when the callback arrives.
        RewardedAd.load(context, AD_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                loading = false
                // Stored before the listener hears onAdLoaded, so isLoaded() is already true
                // inside it.
                this@RewardedAds.rewardedAd = rewardedAd
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Cleared before onLoadFailed, so a listener may call load() again from it to
                // retry.
                loading = false
                listener?.onLoadFailed()
            }
        })
    }

    /**
     * Without a loaded ad the listener is told the show failed.
     */
    fun show(activity: Activity) {
        val ad = rewardedAd
        if (ad == null) {
            listener?.onShowFailed()
            return
        }
        // Cleared before showing, so a repeated show() gets onShowFailed; call load() for the next
        // ad.
        rewardedAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener?.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.onShowFailed()
            }
        })
        // A dismissal without a reward gives only onAdDismissed, never onRewarded.
        ad.show(activity) { listener?.onRewarded() }
    }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/2222222222"

        fun factory(context: Context): RewardedAds {
            val ads = RewardedAds()
            // A listener set after factory() returns still hears this first load, since the
            // callback reads it on arrival.
            ads.load(context)
            return ads
        }
    }
}
