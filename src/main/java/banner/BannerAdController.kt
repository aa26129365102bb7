/*
 * Builds a banner behind a pause, resume and destroy interface, and builds none when ads were
 * removed.
 */
package banner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.purchase.dao.PurchaseDao

interface BannerAdController {

    companion object BannerAdFactory {
        fun create(activity: Activity, containerView: ViewGroup): BannerAdController? {
            // If ad removal was bought, the container is hidden and callers get null, which
            // AdManager's safe calls accept.
            return if (PurchaseDao.hasRemoveAdsPurchase()) {
                containerView.visibility = View.GONE
                null
            } else {
                BannerAdView(activity, containerView)
            }
        }
    }

    fun onDestroy()
    fun onPause()
    fun onResume()
}
