/*
 * Picks the banner size and height. It uses the fixed standard banner when remote config turns
 * adaptive banners off, and otherwise an anchored adaptive size fitted to the container width;
 * getBannerHeight follows the same choice.
 */
package ads

import android.app.Activity
import android.util.DisplayMetrics
import android.view.ViewGroup
import com.selrivio.puzzle.numpuz.R
import com.google.android.gms.ads.AdSize
import remoteconfig.RemoteConfigHelper

object BannerAdSizes {

    fun getAdSize(activity: Activity, containerView: ViewGroup): AdSize {
        if (!RemoteConfigHelper.canShowAdaptiveBannerAd) {
            return AdSize.BANNER
        }
        // Use the container's width, or the screen width while the container has none.
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = containerView.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp. For example, 1080 px at density 2.625 gives 411 dp, which is the
        // width the adaptive size call takes.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    fun getBannerHeight(activity: Activity, containerView: ViewGroup): Int {
        return if (RemoteConfigHelper.canShowAdaptiveBannerAd) {
            val adSize = getAdSize(activity, containerView)
            adSize.getHeightInPixels(activity)
        } else {
            // In the fixed case the height comes from a dimension resource, not from
            // AdSize.BANNER.
            activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        }
    }
}
