/*
 * Builds one AdMob banner in a given container. It sizes the container to the banner height, adds
 * the ad view, logs click, load, failure and impression events to analytics, and starts a load at
 * once. Pause, resume and destroy are passed on to the ad view and must come from the owner's
 * lifecycle.
 */
package banner

import android.app.Activity
import android.view.ViewGroup
import app.analytics.Analytics
import com.selrivio.puzzle.numpuz.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.BannerAdSizes

class BannerAdView(activity: Activity, containerView: ViewGroup) : BannerAdController {
    private val adView = AdView(activity)

    init {
        val height = BannerAdSizes.getBannerHeight(activity, containerView)
        // A height of zero or less leaves the container's layout height as it is.
        if (height > 0) {
            val params = containerView.layoutParams
            params.height = height
            containerView.layoutParams = params
        }
        adView.adUnitId = activity.resources.getString(R.string.banner_ad_unit_id)
        // If the container hasn't been laid out yet, its width is 0 and getAdSize uses the full
        // screen width instead.
        adView.setAdSize(BannerAdSizes.getAdSize(activity, containerView))
        containerView.addView(adView)
        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                Analytics.logCategoryEvent("AM_BannerAdClicked", "AM_BannerAdClicked", "AM_BannerAdClicked", "AM_BannerAdClicked")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Analytics.logCategoryEvent("AM_BannerAdLoadFailed", "AM_BannerAdLoadFailed",
                        "AM_BannerAdLoadFailed", "AM_BannerAdLoadFailed_${adError.code}")
            }

            override fun onAdLoaded() {
                Analytics.logCategoryEvent("AM_BannerAdLoaded", "AM_BannerAdLoaded", "AM_BannerAdLoaded", "AM_BannerAdLoaded")
            }

            override fun onAdImpression() {
                Analytics.logCategoryEvent("AM_BannerAdImpression", "AM_BannerAdImpression", "AM_BannerAdImpression", "AM_BannerAdImpression")
            }

            override fun onAdClosed() {}
        }
        // Loading starts in the constructor, so creating the controller is enough to request a
        // banner.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onDestroy() {
        adView.destroy()
    }

    override fun onPause() {
        adView.pause()
    }

    override fun onResume() {
        adView.resume()
    }
}
