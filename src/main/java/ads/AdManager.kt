/*
 * Wraps banner, interstitial, rewarded and native ad objects behind null-safe calls, so every
 * query answers false and every show or listener call does nothing until the matching load method
 * has built its object. Instances come only from create(), which copies the previous instance's
 * full-screen and native ads. resumeAds re-adopts them and makes this the current instance, so ads
 * loaded on one screen carry to the next.
 */
package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAdView
import ads.interstitial.InterstitialAdListener
import ads.interstitial.InterstitialAds
import ads.nativead.NativeAdManager
import ads.rewarded.RewardedAdListener
import ads.rewarded.RewardedAds
import banner.BannerAdController

/**
 * Interstitial, rewarded and native ads are carried across instances through the companion's last
 * instance; the banner stays per instance.
 */
class AdManager private constructor() {

    private var bannerAd: BannerAdController? = null
    private var interstitialAd: InterstitialAds? = null
    private var rewardedAd: RewardedAds? = null
    private var nativeAd: NativeAdManager? = null

    fun showRewarded(activity: Activity) {
        rewardedAd?.show(activity)
    }

    fun setInterstitialListener(listener: InterstitialAdListener) {
        interstitialAd?.setListener(listener)
    }

    fun setRewardedListener(listener: RewardedAdListener) {
        rewardedAd?.setListener(listener)
    }

    fun isInterstitialLoaded() = interstitialAd?.isLoaded() ?: false

    fun isInterstitialLoading() = interstitialAd?.isLoading() ?: false

    fun isNativeLoaded() = nativeAd?.hasNativeAd() ?: false

    fun isNativeLoading() = nativeAd?.isLoading() ?: false

    fun isRewardedLoaded() = rewardedAd?.isLoaded() ?: false

    fun isRewardedLoading() = rewardedAd?.isLoading() ?: false

    fun loadBanner(activity: Activity, adContainer: ViewGroup) {
        bannerAd = BannerAdController.BannerAdFactory.create(activity, adContainer)
    }

    fun loadInterstitial(context: Context) {
        // A new object is built only when none is ready or in flight, so repeated calls while a
        // load is pending don't replace it.
        if (!isInterstitialLoaded() && !isInterstitialLoading()) {
            interstitialAd = InterstitialAds.factory(context)
        }
    }

    fun loadNative() {
        if (!isNativeLoaded() && !isNativeLoading()) {
            nativeAd = NativeAdManager()
        }
    }

    fun loadRewarded(context: Context) {
        if (!isRewardedLoaded() && !isRewardedLoading()) {
            // The rewarded object is kept across loads: the first call builds it through the
            // factory, and later calls ask the existing one to load again.
            if (rewardedAd == null) {
                rewardedAd = RewardedAds.factory(context)
            } else {
                rewardedAd?.load(context)
            }
        }
    }

    /**
     * The banner is always destroyed. The native ad, which later instances share, is destroyed
     * only when destroyNative is true.
     */
    fun destroyAds(destroyNative: Boolean = false) {
        bannerAd?.onDestroy()
        if (destroyNative) {
            nativeAd?.destroy()
        }
    }

    fun pauseBanner() {
        bannerAd?.onPause()
    }

    fun resumeAds() {
        bannerAd?.onResume()
        // Takes each ad the current instance holds, picking up loads made on another screen since
        // this one was created. A null ad there leaves this instance's own ad in place.
        val adsManager = instance
        adsManager?.nativeAd?.let {
            nativeAd = adsManager.nativeAd
        }
        adsManager?.interstitialAd?.let {
            interstitialAd = adsManager.interstitialAd
        }
        adsManager?.rewardedAd?.let {
            rewardedAd = adsManager.rewardedAd
        }

        // Once this is the current instance, the next create() copies from it.
        instance = this
    }

    fun showInterstitial(activity: Activity) {
        interstitialAd?.show(activity)
    }

    fun populateNativeAd(adView: NativeAdView) {
        nativeAd?.renderInto(adView)
    }

    companion object Companion {
        private var instance: AdManager? = null

        fun create(): AdManager {
            val adsManager = AdManager()
            // The banner is not copied, so each screen must call loadBanner itself.
            instance?.let {
                adsManager.interstitialAd = it.interstitialAd
                adsManager.rewardedAd = it.rewardedAd
                adsManager.nativeAd = it.nativeAd
            }
            instance = adsManager
            return adsManager
        }
    }

}
