package app.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Ends a popup's hide animation by removing the popup that was being hidden. A view added to the
 * popup root after the hide began (the reward loader) stays; the root turns invisible only when
 * nothing is left in it.
 */
class PopupHideListener(private val popupView: ViewGroup) : AnimatorListenerAdapter() {
    /**
     * Taken when the listener is built, so only views present when the hide began are removed.
     */
    private val hiddenViews = (0 until popupView.childCount).map { popupView.getChildAt(it) }

    override fun onAnimationEnd(animation: Animator) {
        hiddenViews.forEach { popupView.removeView(it) }
        if (popupView.childCount == 0) popupView.visibility = View.INVISIBLE
    }
}
