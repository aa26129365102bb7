package app.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Ends a popup's hide animation by clearing the popup root, as hidePopup does without animation.
 */
class PopupHideListener(private val popupView: ViewGroup) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        popupView.removeAllViews()
        popupView.visibility = View.INVISIBLE
    }
}
