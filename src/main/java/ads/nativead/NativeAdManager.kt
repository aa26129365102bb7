/*
 * Requests a native ad once, from init, and lets callers poll hasNativeAd() and isLoading() until
 * it arrives. The destroyed flag ties destroy() to the load callback: whichever runs first, an ad
 * is freed and never stored after destroy().
 */
package ads.nativead

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.selrivio.puzzle.numpuz.SelriVioApplication

/**
 * Loads one native ad on creation, through the application context, and keeps it until destroy().
 */
class NativeAdManager {

    private var nativeAd: NativeAd? = null
    private var loading = false
    /**
     * Set by destroy() and never cleared.
     */
    private var destroyed = false

    init {
        load()
    }

    fun hasNativeAd() = nativeAd != null

    fun isLoading() = loading

    /**
     * Does nothing while no ad is loaded.
     */
    fun renderInto(adView: NativeAdView) {
        nativeAd?.let { adView.setNativeAd(it) }
    }

    /**
     * An ad that arrives after this is destroyed at once.
     */
    fun destroy() {
        destroyed = true
        // Dropping the reference makes hasNativeAd() false and renderInto() a no-op.
        nativeAd?.destroy()
        nativeAd = null
    }

    private fun load() {
        loading = true
        // The loader is built on the application instance, so no Activity is passed to it.
        val adLoader = AdLoader.Builder(SelriVioApplication.instance, AD_UNIT_ID)
            .forNativeAd { ad -> onNativeAdLoaded(ad) }
            .withAdListener(object : AdListener() {
                // A failure only clears the flag and nothing retries, so hasNativeAd() stays false
                // for the rest of this manager's life.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loading = false
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    private fun onNativeAdLoaded(ad: NativeAd) {
        loading = false
        if (destroyed) {
            ad.destroy()
        } else {
            nativeAd = ad
        }
    }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/3333333333"
    }
}
