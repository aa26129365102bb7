// Stand-in for the Kotlin Android Extensions synthetic view properties of activity_dashboard (the
// plugin cannot run under Maven): each property looks its view up by the same-named id.
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.puzzle.numpuz.R

/**
 * Each property calls findViewById on every read, unlike the Kotlin Android Extensions synthetic
 * properties, which cache each found view in the activity.
 */
val Activity.popupView: FrameLayout get() = findViewById(R.id.popupView)
val Activity.bannerAdContainer: FrameLayout get() = findViewById(R.id.bannerAdContainer)
val Activity.tvRewardPoints: TextView get() = findViewById(R.id.tvRewardPoints)
val Activity.ivShop: ImageView get() = findViewById(R.id.ivShop)
val Activity.clDiamondAndCoins: ConstraintLayout get() = findViewById(R.id.clDiamondAndCoins)
val Activity.clWatchAd: ConstraintLayout get() = findViewById(R.id.clWatchAd)
val Activity.ivRewardVideoIcon: ImageView get() = findViewById(R.id.ivRewardVideoIcon)
val Activity.tvRewardVideoLabel: TextView get() = findViewById(R.id.tvRewardVideoLabel)
val Activity.tvRewardHintCount: TextView get() = findViewById(R.id.tvRewardHintCount)
val Activity.tvTab1: TextView get() = findViewById(R.id.tvTab1)
val Activity.tvTab2: TextView get() = findViewById(R.id.tvTab2)
val Activity.tvTab3: TextView get() = findViewById(R.id.tvTab3)
val Activity.tvTab4: TextView get() = findViewById(R.id.tvTab4)
val Activity.ivShare: ImageView get() = findViewById(R.id.ivShare)
val Activity.ivRateUs: ImageView get() = findViewById(R.id.ivRateUs)
