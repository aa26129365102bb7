package ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Holds one interstitial ad, loaded once on creation. An ad is shown at most once; after a show
 * isLoaded() is false and a new instance has to be made for the next ad.
 */
class InterstitialAds private constructor() {

    /**
     * Null both before the load answers and after a show, so isLoaded() cannot tell those apart.
     */
    private var interstitialAd: InterstitialAd? = null
    private var loading = false
    private var listener: InterstitialAdListener? = null

    fun isLoaded() = interstitialAd != null

    fun isLoading() = loading

    fun setListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    /**
     * Without a loaded ad the listener is told the show failed. The listener is read when the ad
     * reports back, so a listener set after show() still hears the outcome.
     */
    fun show(activity: Activity) {
        val ad = interstitialAd
        if (ad == null) {
            listener?.onShowFailed()
            return
        }
        // Cleared before showing, so a second show() call reaches onShowFailed instead of showing
        // the same ad twice.
        interstitialAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener?.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                listener?.onShowFailed()
            }
        })
        ad.show(activity)
    }

    /**
     * Called only from factory, so each instance makes one request and never retries; after a
     * failed load isLoaded() stays false.
     */
    private fun load(context: Context) {
        loading = true
        InterstitialAd.load(context, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                loading = false
                // Stored only on success; a failed load leaves the ad null and only clears
                // loading.
                this@InterstitialAds.interstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loading = false
            }
        })
    }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111"

        fun factory(context: Context): InterstitialAds {
            // The request starts before the caller can set a listener; loading is true as soon as
            // this returns.
            val ads = InterstitialAds()
            ads.load(context)
            return ads
        }
    }
}
