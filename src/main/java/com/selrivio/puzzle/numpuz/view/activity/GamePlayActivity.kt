package com.selrivio.puzzle.numpuz.view.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import ads.interstitial.InterstitialAdListener
import app.base.BaseActivity
import app.popup.PopupHelper
import app.purchase.dao.PurchaseDao
import app.rewards.UserDataRepo
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import game.board.GamePlay

/**
 * The game screen: sets its layout, keeps the screen on, holds the board and the shared
 * leave popup, and shows an interstitial between puzzles before a result is acted on.
 */
abstract class GamePlayActivity : BaseActivity() {

    var gameState: GamePlay? = null
    lateinit var gameLeaveView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_play)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Inflated right after setContentView so gameLeaveView is ready before onGameReady or any
        // popup uses it.
        inflateLeaveView()
        findViewById<ImageView>(R.id.ivSound).setImageResource(
            if (UserDataRepo.loadSetting(this, SettingType.SOUND) == SettingStatus.ON) R.drawable.ic_sound
            else R.drawable.ic_sound_mute
        )
        // With the remove-ads purchase, no interstitial or native ad is requested.
        if (!PurchaseDao.hasRemoveAdsPurchase()) {
            adManager.loadInterstitial(this)
            adManager.loadNative()
        }
        // Posted, so the subclass has finished its own onCreate before the board is built.
        findViewById<FrameLayout>(R.id.gameContainer).post { onGameReady() }
    }

    fun clearKeepScreenOn() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun inflateLeaveView() {
        // popupContainer gives layout params only; the view is not attached here.
        gameLeaveView = layoutInflater.inflate(
            R.layout.game_leave_view,
            findViewById<FrameLayout>(R.id.popupContainer),
            false
        )
    }

    /**
     * Hides the popup container and clears it, like HomeActivity.hidePopup.
     */
    fun hidePopup(animate: Boolean = true) {
        PopupHelper.hidePopup(findViewById<FrameLayout>(R.id.popupContainer), animate)
    }

    /**
     * With ads on and an interstitial loaded, the ad is shown first and the result is applied
     * when it closes; otherwise the result is applied at once.
     */
    fun showResult(code: Int) {
        // The purchase is checked again here as well as in onCreate.
        if (!PurchaseDao.hasRemoveAdsPurchase() && adManager.isInterstitialLoaded()) {
            // Set just before the show, so this call's code is the one applied; both outcomes
            // apply it, so a failed show does not hold the game.
            adManager.setInterstitialListener(object : InterstitialAdListener {
                override fun onAdDismissed() {
                    applyResult(code)
                }

                override fun onShowFailed() {
                    applyResult(code)
                }
            })
            adManager.showInterstitial(this)
        } else {
            applyResult(code)
        }
    }

    abstract fun onMoveFinished()

    abstract fun onBoardTouch(event: MotionEvent): Boolean

    abstract fun applyResult(result: Int)

    abstract fun onGameReady()

    abstract fun onHintsReady(hasHints: Boolean)
}
