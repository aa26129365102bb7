/*
 * Plays the bounce animation on a view and runs a callback once it finishes. The listener detaches
 * itself when the animation ends and then calls back.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.Callback

internal object ClickHelper {
    fun playBounceAnimation(button: View, context: Context, callback: Callback?) {
        val bounce = AnimationUtils.loadAnimation(context, R.anim.bounce)
        bounce.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                bounce.setAnimationListener(null)
                // The callback parameter is nullable, but this !! throws if it was passed as null.
                callback!!.call()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        button.startAnimation(bounce)
    }
}
