/*
 * Base activity that locks the screen to portrait, keeps the navigation bar hidden in sticky
 * immersive mode and ties an AdManager to the lifecycle. The system UI listener notices when the
 * bars return, sets uiHidePending and schedules one re-hide three seconds later. Each hide clears
 * that flag again. Focus changes also hide the bars: always on the first gain of focus, and
 * afterwards only when no delayed hide is waiting.
 */
package app.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ads.AdManager

abstract class BaseActivity : AppCompatActivity() {
    private var firstFocus: Boolean = true
    private var uiHidePending: Boolean = false
    lateinit var adManager: AdManager

    private fun hideSystemUi() {
        if (SDK_INT >= Build.VERSION_CODES.KITKAT)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        uiHidePending = false
    }

    private fun onSystemUiVisibilityChanged(decorView: View, visibility: Int) =
        run {
            // A hide is queued only when the FULLSCREEN bit is clear and none is already pending,
            // so repeated visibility callbacks post a single delayed hide 3000 ms out on the decor
            // view.
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !uiHidePending) {
                uiHidePending = true
                decorView.postDelayed({ hideSystemUiDelayed() }, 3000)
            }
        }

    private fun hideSystemUiDelayed() {
        hideSystemUi()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        // onPause, onResume and onDestroy all use adManager, so they rely on this lateinit
        // assignment having run first.
        this.adManager = AdManager.create()
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.setOnSystemUiVisibilityChangeListener { onSystemUiVisibilityChanged(decorView, it) }
        }
    }

    override fun onDestroy() {
        this.adManager.destroyAds()
        super.onDestroy()
    }

    override fun onPause() {
        adManager.pauseBanner()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adManager.resumeAds()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // firstFocus lets the very first focus gain hide the bars even if a delayed hide is
        // already queued.
        if (hasFocus && (firstFocus || !uiHidePending)) {
            firstFocus = false
            hideSystemUi()
        }
    }
}
