/*
 * Runs the single-player tile puzzle screen on top of GamePlayActivity. onGameReady waits until
 * the game container has been laid out. It then builds the game state, either fresh or from a
 * paused game, and starts the chronometer. After that, touch events go to the game state, which
 * reports back through onMoveFinished and onHintsReady. Hints are offered on HARD games:
 * toggleHints switches them and spends hint points, and a rewarded-ad flow tops those points up.
 * The restart, quit, result, rewards and loader popups all share popupContainer. Finishing or
 * relaunching the activity happens only inside applyResult, whose integer codes also hand off to
 * showResult. Elapsed time is read from the chronometer base, so saving, pausing and resuming all
 * depend on how that base is set.
 */
package com.selrivio.puzzle.numpuz.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import ads.rewarded.RewardedAdListener

import app.analytics.Analytics
import game.board.GamePlay
import app.purchase.dao.PrefDao
import app.purchase.dao.PurchaseDao
import app.popup.ClickHelper
import app.popup.PopupHelper
import remoteconfig.RemoteConfigHelper
import app.solver.PuzzleSolver
import app.rewards.UserDataRepo
import app.util.ErrorLogger
import app.util.SoundManager

import com.airbnb.lottie.LottieAnimationView
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.Callback
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.SoundType
import com.selrivio.puzzle.numpuz.model.setting.SettingStatus
import com.selrivio.puzzle.numpuz.model.setting.SettingType
import com.google.android.gms.ads.nativead.NativeAdView

class PuzzleGamePlayActivity : GamePlayActivity() {

    /**
     * Position of the last ACTION_DOWN. The MOVE and UP offsets passed to dragTile are measured
     * from this point, so it must be written before any drag call in the same gesture.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * Holds the direction returned by the previous dragTile call and feeds it into the next one,
     * so the game state sees what it returned earlier in the same gesture. It is null from each
     * DOWN until the first MOVE.
     */
    private var dragDirection: PuzzleSolver.Direction? = null
    /**
     * Puzzle counter for the ad interval. It starts from the launching intent's extra, or 1 if
     * that extra is absent. The next-puzzle handler compares it with getPuzzleCountForAd by
     * equality only, so a value that is already past the count never matches again.
     */
    private var numOfPuzzlesAfterAd: Int = 0
    /**
     * Set in onCreate from the stored preference and cleared in onHintsReady. While it is true,
     * onGameReady starts hints without spending a hint point.
     */
    private var shouldShowFirstHint = false
    /**
     * Index of the tile picked on the last ACTION_DOWN. It is -1 when no tile is selected, which
     * includes every gesture that starts while hints are on. A value of -1 stops MOVE and UP from
     * dragging.
     */
    private var touchedIndex = -1

    /**
     * On a finished board, progress is saved with the current clock value before the chronometer
     * stops. The result popup appears after a one-second delay, and hints are turned off. The hint
     * controls become visible only for an unfinished HARD game whose hints are off.
     */
    override fun onMoveFinished() {
        gameState!!.let {
            if (it.boardState.isGameFinished()) {
                it.saveProgress(this, getElapsedTime())
                findViewById<Chronometer>(R.id.chronometer).stop()
                // Handler() with no argument binds to the looper of the thread calling
                // onMoveFinished. The result popup is therefore posted to that thread one second
                // later, while the rest of this branch runs at once.
                Handler().postDelayed({ showGameResult() }, 1000)
                it.reset()
                return
            } else if (it.isHintEnabled || it.difficultyLevel != DifficultyLevel.HARD) {
                return
            }
            // These four views are the hint control group. onGameReady and onHintsReady switch the
            // same four views.
            findViewById<ImageView>(R.id.ivHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHintLabel).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivHintIcon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHintCount).visibility = View.VISIBLE
        }
    }

    /**
     * On ACTION_DOWN, touchedIndex and dragDirection are reset so that a drag never continues from
     * a previous gesture. MOVE and UP act only when DOWN selected a tile (index not -1) and hints
     * are off. Offsets are measured from the down point, and the final flag on UP commits
     * the drag. The event is always reported as consumed so that the move and up events keep
     * arriving.
     */
    override fun onBoardTouch(event: MotionEvent): Boolean {
        // event.action is compared raw, so ACTION_CANCEL and multi-pointer actions match no
        // branch. In that case touchedIndex and dragDirection keep their values until the next
        // DOWN resets them.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchedIndex = -1
                dragDirection = null
                touchDownX = event.x
                touchDownY = event.y
                if (gameState!!.isHintEnabled) {
                    // While hints are on, a touch can only play the hinted move and no tile is
                    // selected, so the following MOVE and UP events are ignored.
                    gameState!!.onTouchHint(touchDownX, touchDownY)
                } else {
                    touchedIndex = gameState!!.getTileIndexAt(event.x, event.y)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!gameState!!.isHintEnabled && touchedIndex != -1) {
                    dragDirection = gameState!!.dragTile(
                        event.x - touchDownX,
                        event.y - touchDownY,
                        touchedIndex, dragDirection, false
                    )
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!gameState!!.isHintEnabled && touchedIndex != -1) {
                    dragDirection = gameState!!.dragTile(
                        event.x - touchDownX,
                        event.y - touchDownY,
                        touchedIndex, dragDirection, true
                    )
                }
            }
        }
        return true
    }

    /**
     * super is not called, so the default back behaviour is replaced. On a finished board, code 2
     * (showResult(1)) is applied when a popup is open, and code 1 (finish) otherwise. On an
     * unfinished board, an open popup is closed first; with no popup open, code 5 leads to the
     * quit popup.
     */
    override fun onBackPressed() {
        // Until onGameReady has created the game state, back presses do nothing.
        val gameState = this.gameState ?: return
        if (gameState.boardState.isGameFinished()) {
            if (findViewById<FrameLayout>(R.id.popupContainer).visibility == View.VISIBLE) {
                applyResult(2)
            } else {
                applyResult(1)
            }
        } else if (findViewById<FrameLayout>(R.id.popupContainer).visibility == View.VISIBLE) {
            hidePopup()
        } else {
            applyResult(5)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        findViewById<ImageView>(R.id.ivRestart).setOnClickListener {
            onRestartIconClick()
        }
        findViewById<ImageView>(R.id.ivSound).setOnClickListener {
            onSoundIconClick()
        }
        findViewById<ImageView>(R.id.ivHint).setOnClickListener {
            onHintIconClick()
        }
        // With zero hint points, a rewarded ad is requested at creation so one may be ready when
        // the hint icon is tapped. onResume, which follows onCreate, requests one as well.
        if (UserDataRepo.getTotalHintPoints(this) == 0) {
            adManager.loadRewarded(this)
        }
        // Falls back to 1 when the extra is missing. That includes launches made by
        // applyResult(4), whose intent carries no extras.
        numOfPuzzlesAfterAd = intent.getIntExtra(EXTRA_NUM_OF_PUZZLES_AFTER_AD, 1)
        // True until the first-hint preference has been stored, which happens in onHintsReady.
        shouldShowFirstHint =
            !PrefDao.getBoolean(this, "PREF_IS_FIRST_GAME_HINT_SHOWN")
    }

    /**
     * As in the other icon handlers, the real work sits in the Callback given to
     * ClickHelper.playBounceAnimation, so it runs only when that helper invokes the callback.
     */
    private fun onRestartIconClick() {
        ClickHelper.playBounceAnimation(findViewById<ImageView>(R.id.ivRestart), this, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logCategoryEvent(
                    "RestartIconClick",
                    "GamePlayScreen",
                    "RestartIconClick",
                    "RestartIconClick"
                )
                showRestartPopup()
            }
        })
    }

    private fun onSoundIconClick() {
        ClickHelper.playBounceAnimation(findViewById<ImageView>(R.id.ivSound), this, object : Callback {
            override fun call(vararg params: Any?) {
                // The toggle reads the stored SOUND setting, not the icon, so it follows the
                // persisted state. Each branch writes the opposite value and swaps the drawable to
                // match.
                if (UserDataRepo.loadSetting(this@PuzzleGamePlayActivity, SettingType.SOUND) == SettingStatus.OFF) {
                    UserDataRepo.saveSetting(
                        this@PuzzleGamePlayActivity, SettingType.SOUND, SettingStatus.ON
                    )
                    findViewById<ImageView>(R.id.ivSound).setImageDrawable(
                        resources.getDrawable(
                            R.drawable.ic_sound
                        )
                    )
                    // The tick plays after the ON setting has been saved. The OFF branch plays no
                    // sound.
                    SoundManager.playSoundIfEnabled(this@PuzzleGamePlayActivity, SoundType.TICK)
                    Analytics.logCategoryEvent(
                        "GamePlaySoundIconClick",
                        "GamePlayScreen",
                        "GamePlaySoundIconClick",
                        "ON"
                    )
                } else {
                    // In this branch the event is logged before the setting is saved, the reverse
                    // of the ON branch. The order does not change what is stored.
                    Analytics.logCategoryEvent(
                        "GamePlaySoundIconClick",
                        "GamePlayScreen",
                        "GamePlaySoundIconClick",
                        "OFF"
                    )
                    UserDataRepo.saveSetting(this@PuzzleGamePlayActivity, SettingType.SOUND, SettingStatus.OFF)
                    findViewById<ImageView>(R.id.ivSound).setImageDrawable(
                        resources.getDrawable(
                            R.drawable.ic_sound_mute
                        )
                    )
                }
            }
        })
    }

    /**
     * Only logs the tap and forwards it. toggleHints decides whether anything actually changes.
     */
    private fun onHintIconClick() {
        ClickHelper.playBounceAnimation(findViewById<ImageView>(R.id.ivHint), this, object : Callback {
            override fun call(vararg params: Any?) {
                Analytics.logCategoryEvent(
                    "HintIconClick",
                    "GamePlayScreen",
                    "HintIconClick",
                    "HintIconClick"
                )
                toggleHints()
            }
        })
    }

    /**
     * Shares gameLeaveView with showQuitPopup. Each call restyles the view and sets its message,
     * CTA text and both click listeners again, so listeners set here replace those left by the
     * quit popup.
     */
    private fun showRestartPopup() {
        // The clock stops while the restart popup is open. The close button starts it again.
        findViewById<Chronometer>(R.id.chronometer).stop()
        // A view that still has a parent cannot be added to another container; addView throws
        // IllegalStateException. inflateLeaveView is therefore called whenever the previous
        // popup's view is still attached.
        if (gameLeaveView.parent != null) {
            inflateLeaveView()
        }
        // The native ad slot inside the leave view is filled again on every showing.
        adManager.populateNativeAd(
            gameLeaveView.findViewById<NativeAdView>(
                R.id.nativeAdView
            )
        )

        gameLeaveView.findViewById<ConstraintLayout>(R.id.clPopupRoot)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_bg
                )
            )
        gameLeaveView.findViewById<View>(R.id.popupFg).setBackground(
            resources.getDrawable(
                R.drawable.t1_popup_fg
            )
        )
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA).setBackground(
            resources.getDrawable(
                R.drawable.tab_bg
            )
        )
        gameLeaveView.findViewById<TextView>(R.id.tvMessage)
            .setTextColor(resources.getColor(R.color.white))

        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA)
            .setTextColor(resources.getColor(R.color.maroon))

        gameLeaveView.findViewById<TextView>(R.id.tvMessage)
            .setText(getString(R.string.message_restart))
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA)
            .setText(getString(R.string.restart))
        // The restart CTA hides the popup, logs the restart under the current difficulty's
        // description, then applies code 3, which calls showResult(4).
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA).setOnClickListener {
            ClickHelper.playBounceAnimation(gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    val gameState = this@PuzzleGamePlayActivity.gameState!!
                    Analytics.logCategoryEvent(
                        "SinglePlayerResult",
                        "SinglePlayerResult",
                        "SinglePlayerResult_Restarted",
                        "Restarted_${gameState.difficultyLevel.description()}"
                    )
                    Analytics.logEvent(
                        "SinglePlayerResult_Restarted_${gameState.difficultyLevel.description()}",
                        "SinglePlayerResult_Restarted_${gameState.difficultyLevel.description()}",
                        "SinglePlayerResult_Restarted_${gameState.difficultyLevel.description()}"
                    )
                    // The same FIRSTTIME_SINGLEPLAYER_RESULT flag is read on the restart, quit and
                    // win paths. Whichever of these results comes first is the only one logged
                    // under the first-result names, and once the flag is set, later results skip
                    // this block.
                    if (!Analytics.getFlag(this@PuzzleGamePlayActivity, "FIRSTTIME_SINGLEPLAYER_RESULT")) {
                        Analytics.logCategoryEvent(
                            "FirstSinglePResult",
                            "FirstSinglePResult",
                            "FirstSinglePResult_Restarted",
                            "Restarted_${gameState.difficultyLevel.description()}"
                        )
                        Analytics.logEvent(
                            "FirstSinglePResult_Restarted_${gameState.difficultyLevel.description()}",
                            "FirstSinglePResult_Restarted_${gameState.difficultyLevel.description()}",
                            "FirstSinglePResult_Restarted_${gameState.difficultyLevel.description()}"
                        )
                        Analytics.setFlag(this@PuzzleGamePlayActivity, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
                    }
                    applyResult(3)
                }
            })
        }
        // Closing restarts the chronometer that was stopped at the top of this method. The restart
        // CTA leaves it stopped.
        gameLeaveView.findViewById<ImageView>(R.id.ivActionClose).setOnClickListener {
            ClickHelper.playBounceAnimation(gameLeaveView.findViewById<ImageView>(R.id.ivActionClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    findViewById<Chronometer>(R.id.chronometer).start()
                }
            })
        }
        // Order here: add the view to the container, animate it in, then make the container
        // visible. onBackPressed and isLoaderShowing treat a visible popupContainer as an open
        // popup.
        findViewById<FrameLayout>(R.id.popupContainer).addView(
            gameLeaveView
        )
        PopupHelper.animatePopupIn(
            gameLeaveView.findViewById<ConstraintLayout>(
                R.id.clActionPopupRoot
            )
        )
        findViewById<FrameLayout>(R.id.popupContainer).visibility = View.VISIBLE
    }

    /**
     * Unlike the restart popup, this one does not stop the clock while open, and its close button
     * only hides it.
     */
    private fun showQuitPopup() {
        if (gameLeaveView.parent != null) {
            inflateLeaveView()
        }
        adManager.populateNativeAd(
            gameLeaveView.findViewById<NativeAdView>(
                R.id.nativeAdView
            )
        )

        gameLeaveView.findViewById<ConstraintLayout>(R.id.clPopupRoot)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_bg
                )
            )
        gameLeaveView.findViewById<View>(R.id.popupFg)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_fg
                )
            )
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA).setBackground(
            resources.getDrawable(
                R.drawable.tab_bg
            )
        )
        gameLeaveView.findViewById<TextView>(R.id.tvMessage)
            .setTextColor(resources.getColor(R.color.white))
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA)
            .setTextColor(resources.getColor(R.color.maroon))

        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA)
            .setText(getString(R.string.popup_yes))

        gameLeaveView.findViewById<TextView>(R.id.tvMessage)
            .setText(getString(R.string.message_back_press))
        gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA).setOnClickListener {
            ClickHelper.playBounceAnimation(gameLeaveView.findViewById<TextView>(R.id.tvQuitCTA), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    // The game is paused with the elapsed time read from the chronometer, then the
                    // clock is stopped. The analytics are logged next, and code 2 finally calls
                    // showResult(1).
                    gameState!!.pauseGame(
                        this@PuzzleGamePlayActivity,
                        true,
                        getElapsedTime()
                    )
                    findViewById<Chronometer>(R.id.chronometer).stop()
                    Analytics.logCategoryEvent(
                        "SinglePlayerResult",
                        "SinglePlayerResult",
                        "SinglePlayerResult_LeftInMiddle",
                        "LeftInMiddle_${gameState!!.difficultyLevel.description()}"
                    )
                    Analytics.logEvent(
                        "SinglePlayerResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}",
                        "SinglePlayerResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}",
                        "SinglePlayerResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}"
                    )
                    if (!Analytics.getFlag(this@PuzzleGamePlayActivity, "FIRSTTIME_SINGLEPLAYER_RESULT")) {
                        Analytics.logCategoryEvent(
                            "FirstSinglePResult",
                            "FirstSinglePResult",
                            "FirstSinglePResult_LeftInMiddle",
                            "LeftInMiddle_${gameState!!.difficultyLevel.description()}"
                        )
                        Analytics.logEvent(
                            "FirstSinglePResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}",
                            "FirstSinglePResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}",
                            "FirstSinglePResult_LeftInMiddle_${gameState!!.difficultyLevel.description()}"
                        )
                        Analytics.setFlag(this@PuzzleGamePlayActivity, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
                    }
                    applyResult(2)
                }
            })
        }
        gameLeaveView.findViewById<ImageView>(R.id.ivActionClose).setOnClickListener {
            ClickHelper.playBounceAnimation(gameLeaveView.findViewById<ImageView>(R.id.ivActionClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                }
            })
        }
        findViewById<FrameLayout>(R.id.popupContainer).addView(
            gameLeaveView
        )
        PopupHelper.animatePopupIn(
            gameLeaveView.findViewById<ConstraintLayout>(
                R.id.clActionPopupRoot
            )
        )
        findViewById<FrameLayout>(R.id.popupContainer).visibility = View.VISIBLE
    }

    /**
     * Builds the win popup in this order: confetti plays at 1.5x speed, then the result layout is
     * inflated with attachToRoot false and added explicitly. The stars then light one by one
     * before the result icon pops in.
     */
    private fun showGameResult() {
        findViewById<LottieAnimationView>(R.id.lottieConfetti).let {
            it.visibility = View.VISIBLE
            it.setSpeed(1.5f)
            it.playAnimation()
        }

        val view = layoutInflater.inflate(
            R.layout.game_result_layout,
            findViewById<FrameLayout>(R.id.popupContainer),
            false
        )
        view.findViewById<ConstraintLayout>(R.id.clResultBg)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_bg
                )
            )
        view.findViewById<View>(R.id.resultFg)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_fg
                )
            )
        view.findViewById<TextView>(R.id.tvRetry).setBackground(
            resources.getDrawable(
                R.drawable.tab_bg
            )
        )
        view.findViewById<TextView>(R.id.tvNext).setBackground(
            resources.getDrawable(
                R.drawable.tab_bg
            )
        )
        view.findViewById<TextView>(R.id.tvResultMessage)
            .setTextColor(resources.getColor(R.color.white))
        view.findViewById<TextView>(R.id.tvRetry)
            .setTextColor(resources.getColor(R.color.maroon))
        view.findViewById<TextView>(R.id.tvNext)
            .setTextColor(resources.getColor(R.color.maroon))

        // Hidden here and revealed by scaleFinalView, either after the last star or straight away
        // when starCount is 0.
        view.findViewById<ImageView>(R.id.ivResultIcon).visibility = View.INVISIBLE
        SoundManager.playSoundIfEnabled(this, SoundType.WIN_GAME)
        view.findViewById<ImageView>(R.id.ivResultIcon)
            .setImageDrawable(resources.getDrawable(R.drawable.thumbs_up))
        view.findViewById<TextView>(R.id.tvResultMessage)
            .setText(getString(R.string.you_won))
        Analytics.logCategoryEvent(
            "GameResult",
            "GameResult",
            "GameResult_Won",
            "Won_${gameState!!.difficultyLevel.description()}"
        )
        Analytics.logEvent(
            "GameResult_Won_${gameState!!.difficultyLevel.description()}",
            "GameResult_Won_${gameState!!.difficultyLevel.description()}",
            "GameResult_Won_${gameState!!.difficultyLevel.description()}"
        )
        if (!Analytics.getFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT")) {
            Analytics.logCategoryEvent(
                "FirstGameResult",
                "FirstGameResult",
                "FirstGameResult_Won",
                "Won_${gameState!!.difficultyLevel.description()}"
            )
            Analytics.logEvent(
                "FirstGameResult_Won_${gameState!!.difficultyLevel.description()}",
                "FirstGameResult_Won_${gameState!!.difficultyLevel.description()}",
                "FirstGameResult_Won_${gameState!!.difficultyLevel.description()}"
            )
            Analytics.setFlag(this, "FIRSTTIME_SINGLEPLAYER_RESULT", true)
        }
        view.findViewById<TextView>(R.id.tvRetry).setText(getString(R.string.btn_Retry))

        // When the selected board has no next board and its selected level has no next level, the
        // button reads finish. The Next handler uses the same test for its first branch.
        if (BoardType.selectedBoard().nextBoard() == null &&
            BoardType.selectedBoard().selectedLevel().nextLevel() == null
        ) {
            view.findViewById<TextView>(R.id.tvNext).setText(getString(R.string.finish))
        } else {
            view.findViewById<TextView>(R.id.tvNext).setText(getString(R.string.btn_Next))
        }
        // Both result actions animate the restart icon as their click feedback
        view.findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            ClickHelper.playBounceAnimation(findViewById<ImageView>(R.id.ivRestart), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    PrefDao.savePausedGame(this@PuzzleGamePlayActivity, null)
                    Analytics.logCategoryEvent(
                        "RetryPuzzleClicked",
                        "RetryPuzzleClicked",
                        "RetryPuzzleClicked",
                        "RetryPuzzleClicked"
                    )
                    applyResult(3)
                }
            })
        }
        view.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            ClickHelper.playBounceAnimation(findViewById<ImageView>(R.id.ivRestart), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    // Clears the saved paused game, as Retry does, before the next destination is
                    // chosen.
                    PrefDao.savePausedGame(this@PuzzleGamePlayActivity, null)
                    Analytics.logCategoryEvent(
                        "NextPuzzleClicked",
                        "NextPuzzleClicked",
                        "NextPuzzleClicked",
                        "NextPuzzleClicked"
                    )
                    // Three cases: last board and last level, a next level on this board, or the
                    // first level of the next board. Example with getPuzzleCountForAd returning 3:
                    // at a counter of 3 the counter resets to 0 and code 3 is applied, or code 2
                    // in the last-board case. At a counter of 2, code 4 relaunches, or code 1
                    // finishes in the last-board case, and only the next-board case adds 1 first.
                    when {
                        BoardType.selectedBoard().nextBoard() == null &&
                                BoardType.selectedBoard().selectedLevel().nextLevel() == null -> {
                            if (numOfPuzzlesAfterAd == RemoteConfigHelper.getPuzzleCountForAd(
                                    BoardType.selectedBoard().selectedLevel()
                                )
                            ) {
                                numOfPuzzlesAfterAd = 0
                                applyResult(2)
                            } else {
                                applyResult(1)
                            }
                        }
                        BoardType.selectedBoard().selectedLevel().nextLevel() != null -> {
                            // The display level is advanced before getPuzzleCountForAd is read.
                            // The comparison therefore uses whatever selectedLevel() returns after
                            // that change.
                            BoardType.selectedBoard()
                                .setDisplayLevel(BoardType.selectedBoard().selectedLevel().nextLevel()!!)
                            if (numOfPuzzlesAfterAd == RemoteConfigHelper.getPuzzleCountForAd(
                                    BoardType.selectedBoard().selectedLevel()
                                )
                            ) {
                                numOfPuzzlesAfterAd = 0
                                applyResult(3)
                            } else {
                                applyResult(4)
                            }
                        }
                        else -> {
                            // The next board becomes the selected board and its display level is
                            // set to EASY, both before the ad count is read.
                            BoardType.setSelectedBoard(BoardType.selectedBoard().nextBoard()!!)
                            BoardType.selectedBoard().setDisplayLevel(DifficultyLevel.EASY)
                            if (numOfPuzzlesAfterAd == RemoteConfigHelper.getPuzzleCountForAd(
                                    BoardType.selectedBoard().selectedLevel()
                                )
                            ) {
                                numOfPuzzlesAfterAd = 0
                                applyResult(3)
                            } else {
                                // This is the only place the counter is incremented.
                                numOfPuzzlesAfterAd += 1
                                applyResult(4)
                            }
                        }
                    }
                }
            })
        }
        findViewById<FrameLayout>(R.id.popupContainer).addView(
            view
        )
        PopupHelper.animatePopupIn(
            view.findViewById<ConstraintLayout>(
                R.id.clResultPopupRoot
            )
        )
        findViewById<FrameLayout>(R.id.popupContainer).visibility = View.VISIBLE

        // A positive starCount lights stars 1 through starCount, 500 ms apart. Example with
        // starCount 2: star 1 lights at 500 ms, star 2 at 1000 ms, and the result icon pops
        // together with the second star.
        val starCount = gameState!!.starCount
        if (starCount > 0) {
            animateStarsDelayed(view, 1, starCount)
        } else {
            scaleFinalView(view)
        }
        // Close applies code 2 (showResult(1)) first and logs afterwards. The saved paused game is
        // not cleared on this path.
        view.findViewById<ImageView>(R.id.ivResultClose).setOnClickListener {
            ClickHelper.playBounceAnimation(view.findViewById<ImageView>(R.id.ivResultClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    applyResult(2)
                    Analytics.logCategoryEvent(
                        "GameCloseClicked",
                        "GameCloseClicked",
                        "GameCloseClicked",
                        "GameCloseClicked"
                    )
                }
            })
        }
    }

    /**
     * A rewarded ad is requested on every resume, including the first one after onCreate and each
     * return from a shown ad.
     */
    override fun onResume() {
        super.onResume()
        adManager.loadRewarded(this)
    }

    /**
     * Reposts itself every 50 ms until layout has given gameContainer a nonzero height. Only then
     * is the game state built and the UI filled in.
     */
    override fun onGameReady() {
        if (findViewById<FrameLayout>(R.id.gameContainer).height > 0) {
            val isResume = intent.getBooleanExtra(getResumeGameExtraKey(), false)
            // The paused game is read only when the launch intent carries the resume flag set to
            // true. Otherwise GamePlay.create receives null.
            val pausedGame = if (isResume) {
                PrefDao.getPausedGame(this)
            } else {
                null
            }
            gameState = GamePlay.create(this, findViewById<ConstraintLayout>(R.id.game_layout), pausedGame)
            findViewById<TextView>(R.id.tvLevelName).text =
                gameState!!.difficultyLevel.levelName()
            findViewById<TextView>(R.id.tvBoardName).text =
                gameState!!.boardType.boardName()
            // For a first game, hints start running automatically.
            if (shouldShowFirstHint) {
                gameState!!.resumeHints()
            }
            // bestTime is in milliseconds and is shown as mm:ss. Example: 125000 ms gives 125 s,
            // so minutes 2 and seconds 5 read "02:05". Under 60 s the minutes read "00". Minutes
            // of 10 or more are printed unpadded, so 6000 s reads "100:00".
            val time = gameState!!.bestTime / 1000
            findViewById<TextView>(R.id.tvTimer).text =
                StringBuilder().append(if (time < 60) "00" else (time / 60).let { min ->
                    if (min > 9) {
                        min
                    } else {
                        "0$min"
                    }
                }).append(':').append((time % 60).let { sec ->
                    if (sec > 9) {
                        sec
                    } else {
                        "0$sec"
                    }
                }).toString()

            // Called before the HARD check below. On HARD games, the count views that
            // updateHintCount may have hidden are set VISIBLE again right after.
            updateHintCount()
            // On resume the base is moved back by the stored elapsed time so the clock continues
            // from it. With storedElapsedMillis of 30000, the chronometer shows 00:30 at once and
            // getElapsedTime returns about 30000.
            if (isResume) {
                findViewById<Chronometer>(R.id.chronometer).base =
                    SystemClock.elapsedRealtime() - gameState!!.storedElapsedMillis
            } else {
                findViewById<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
            }
            findViewById<Chronometer>(R.id.chronometer).start()
            // The hint group is shown on HARD games and set GONE otherwise. onMoveFinished and
            // onHintsReady(false) can show it again later.
            if (gameState!!.difficultyLevel == DifficultyLevel.HARD) {
                findViewById<ImageView>(R.id.ivHint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvHintLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvHintCount).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivHintIcon).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivHint).visibility = View.GONE
                findViewById<TextView>(R.id.tvHintLabel).visibility = View.GONE
                findViewById<TextView>(R.id.tvHintCount).visibility = View.GONE
                findViewById<ImageView>(R.id.ivHintIcon).visibility = View.GONE
            }
            // Each game starts with the ic_hint drawable. It switches to ic_pause_hint when hints
            // run, either through toggleHints or the first-game path in onHintsReady.
            findViewById<ImageView>(R.id.ivHint).setImageDrawable(resources.getDrawable(R.drawable.ic_hint))
            return
        }
        findViewById<FrameLayout>(R.id.gameContainer).postDelayed(
            { onGameReady() },
            50
        )
    }

    /**
     * Code 1 clears keep-screen-on and finishes. Code 2 calls showResult(1) and code 3 calls
     * showResult(4). Code 4 relaunches this activity with a plain intent and finishes. Code 5
     * shows the quit popup, or applies code 2 on a finished board. Any other value does nothing.
     */
    override fun applyResult(result: Int) {
        // Any exception thrown in these steps is logged under the class's simple name and
        // swallowed. This includes a null gameState under code 5.
        try {
            when (result) {
                1 -> {
                    clearKeepScreenOn()
                    finish()
                }
                2 -> {
                    showResult(1)
                }
                3 -> {
                    showResult(4)
                }
                4 -> {
                    startActivity(Intent(this, PuzzleGamePlayActivity::class.java))
                    finish()
                }
                5 -> {
                    val gameState = this.gameState
                    if (gameState!!.boardState.isGameFinished()) {
                        applyResult(2)
                    } else {
                        showQuitPopup()
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(PuzzleGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * The listener is installed before any show or load call, so the callbacks from this request
     * reach it. Each call replaces the previous listener.
     */
    private fun showRewardAd() {
        adManager.setRewardedListener(object : RewardedAdListener {
            // On a failed load or failed show, the loader popup is only closed; no points are
            // granted.
            override fun onLoadFailed() {
                if (isLoaderShowing()) {
                    hidePopup(false)
                }
            }

            override fun onShowFailed() {
                if (isLoaderShowing()) {
                    hidePopup(false)
                }
            }

            // A loaded ad is shown only while the loader popup is still up. If the loader is no
            // longer showing, this callback shows nothing.
            override fun onAdLoaded() {
                if (isLoaderShowing()) {
                    hidePopup(false)
                    Analytics.logCategoryEvent(
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch"
                    )
                    adManager.showRewarded(this@PuzzleGamePlayActivity)
                }
            }

            // After an ad is dismissed, the next one is requested right away.
            override fun onAdDismissed() {
                adManager.loadRewarded(this@PuzzleGamePlayActivity)
            }

            // Hint points are added only in this callback, not on dismissal or failure.
            override fun onRewarded() {
                addHintRewardPoints()
            }
        })
        // Three cases: a ready ad is shown at once. A load already in progress gets the loader
        // popup and waits for onAdLoaded. Otherwise a load is started and the loader is shown.
        if (adManager.isRewardedLoaded()) {
            adManager.showRewarded(this)
        } else if (adManager.isRewardedLoading()) {
            showRewardLoader()
        } else {
            adManager.loadRewarded(this)
            showRewardLoader()
        }
    }

    /**
     * The loader counts as showing when popupContainer is visible and a progressRewardLoader view
     * exists anywhere inside it. Any other visible popup therefore does not count.
     */
    private fun isLoaderShowing(): Boolean {
        val popupContainer = findViewById<FrameLayout>(R.id.popupContainer)
        return popupContainer.visibility == View.VISIBLE &&
                popupContainer.findViewById<ProgressBar>(R.id.progressRewardLoader) != null
    }

    /**
     * Inflated fresh on each call. The watch CTA hides the popup and starts showRewardAd; the
     * close button only hides it.
     */
    private fun showRewardsPopup() {
        val view = layoutInflater.inflate(
            R.layout.rewards_popup,
            findViewById<FrameLayout>(R.id.popupContainer),
            false
        )
        view.findViewById<ConstraintLayout>(R.id.rewardsPopupRoot)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_bg
                )
            )
        view.findViewById<View>(R.id.rewardsPopupFg)
            .setBackground(
                resources.getDrawable(
                    R.drawable.t1_popup_fg
                )
            )
        view.findViewById<TextView>(R.id.tvWatchCTA).setBackground(
            resources.getDrawable(
                R.drawable.tab_bg
            )
        )

        view.findViewById<TextView>(R.id.tvRewardTitle)
            .setTextColor(resources.getColor(R.color.white))
        view.findViewById<TextView>(R.id.tvRewardHints)
            .setTextColor(resources.getColor(R.color.white))

        // The text is "+", then the reward value, a space, and the hint string. With a reward
        // value of 2 it reads "+2 " followed by that string.
        view.findViewById<TextView>(R.id.tvRewardHints)
            .setText("+${RemoteConfigHelper.gamePlayVideoHintRewardPoints} ${getString(R.string.hint)}")

        view.findViewById<TextView>(R.id.tvWatchCTA).setOnClickListener {
            ClickHelper.playBounceAnimation(view.findViewById<TextView>(R.id.tvWatchCTA), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                    Analytics.logCategoryEvent(
                        "RewardVideoStart",
                        "GamePlayScreen",
                        "RewardVideoStart",
                        "RewardVideoStart"
                    )
                    showRewardAd()
                }
            })
        }
        view.findViewById<ImageView>(R.id.ivRewardsClose).setOnClickListener {
            ClickHelper.playBounceAnimation(view.findViewById<ImageView>(R.id.ivRewardsClose), this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopup()
                }
            })
        }
        // The empty click listener makes the root clickable. Taps on the popup background are
        // consumed instead of reaching the views beneath it.
        view.setOnClickListener {
        }
        findViewById<FrameLayout>(R.id.popupContainer).addView(
            view
        )
        PopupHelper.animatePopupIn(view.findViewById<ConstraintLayout>(R.id.clGamePlayRewardsRoot))
        findViewById<FrameLayout>(R.id.popupContainer).visibility = View.VISIBLE
    }

    /**
     * The loader has no controls of its own. It is removed by hidePopup(false), called from the
     * rewarded listener's load, failure and show-failure callbacks.
     */
    private fun showRewardLoader() {
        val view = layoutInflater.inflate(
            R.layout.reward_loader_view,
            findViewById<FrameLayout>(R.id.popupContainer),
            false
        )
        findViewById<FrameLayout>(R.id.popupContainer).addView(view)
        findViewById<FrameLayout>(R.id.popupContainer).visibility = View.VISIBLE
    }

    private fun getElapsedTime(): Long {
        // Elapsed time is read from the chronometer base rather than a stored counter. This is why
        // the base is shifted on resume.
        return SystemClock.elapsedRealtime() - findViewById<Chronometer>(R.id.chronometer).base
    }

    /**
     * EXTRA_NUM_OF_PUZZLES_AFTER_AD is private, so only this class reads it. The resume key is
     * reachable through getResumeGameExtraKey, so other code can set it on a launch intent.
     */
    companion object {
        private val EXTRA_NUM_OF_PUZZLES_AFTER_AD = "EXTRA_NUM_OF_PUZZLES_AFTER_AD"
        private val RESUME_GAME_EXTRA_KEY = "EXTRA_RESUME_GAME"
        fun getResumeGameExtraKey(): String {
            return RESUME_GAME_EXTRA_KEY
        }
    }

    /**
     * Recursive: each call waits 500 ms, lights star number start, then either finishes with
     * scaleFinalView or schedules start + 1. Any start above 2 maps to ivStar3.
     */
    private fun animateStarsDelayed(view: View, start: Int, end: Int) {
        view.postDelayed({
            // Each step moves the message's top edge to the bottom of the star row.
            view.findViewById<TextView>(R.id.tvResultMessage)
                .setTop(view.findViewById<LinearLayout>(R.id.llStars).bottom)
            val imageView = when (start) {
                1 -> view.findViewById<ImageView>(R.id.ivStar1)
                2 -> view.findViewById<ImageView>(R.id.ivStar2)
                else -> view.findViewById<ImageView>(R.id.ivStar3)
            }
            imageView.setImageDrawable(resources.getDrawable(R.drawable.star_focus))
            animateScale(imageView, 0)
            if (start == end) {
                scaleFinalView(view)
            } else {
                animateStarsDelayed(view, start + 1, end)
            }
        }, 500)
    }

    /**
     * Pops the view from zero to full size after the given delay in milliseconds.
     */
    private fun animateScale(view: View, delay: Int) {
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).setStartDelay(delay.toLong()).setDuration(300)
    }

    /**
     * Shows the result icon, which starts invisible, with the same pop once the stars are lit.
     */
    private fun scaleFinalView(view: View) {
        val resultIcon = view.findViewById<ImageView>(R.id.ivResultIcon)
        resultIcon.visibility = View.VISIBLE
        animateScale(resultIcon, 0)
    }

    /**
     * For remove-ads owners, the count and its icon are set GONE, but the text is still updated.
     * Nothing in this method makes them visible again.
     */
    private fun updateHintCount() {
        if (PurchaseDao.hasRemoveAdsPurchase()) {
            findViewById<TextView>(R.id.tvHintCount).visibility = View.GONE
            findViewById<ImageView>(R.id.ivHintIcon).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvHintCount).text =
            UserDataRepo.getTotalHintPoints(this).toString()
    }

    private fun addHintRewardPoints() {
        Analytics.logCategoryEvent(
            "HintRewardPointsAdded",
            "HintRewardPointsAdded",
            "HintRewardPointsAdded",
            "HintRewardPointsAdded"
        )
        // The remote-config reward value is converted to Int before it is stored.
        UserDataRepo.addHintPoints(
            this,
            RemoteConfigHelper.gamePlayVideoHintRewardPoints.toInt()
        )
        // The display is refreshed after the points are stored, so the new total shows at once.
        updateHintCount()
    }

    /**
     * Hints respond only on an unfinished HARD game while input is enabled. They toggle freely
     * while on, for remove-ads owners, or with points left. Otherwise the rewards popup is
     * offered.
     */
    private fun toggleHints() {
        // The three guards are checked in order: a non-HARD game, a finished board, then disabled
        // input. Each one returns without logging.
        when {
            gameState!!.difficultyLevel != DifficultyLevel.HARD -> {
                return
            }
            gameState!!.boardState.isGameFinished() -> {
                return
            }
            !gameState!!.isInputEnabled() -> {
                return
            }
            else -> {
                Analytics.logCategoryEvent(
                    "PuzzleHintClick",
                    "PuzzleHintClick",
                    "PuzzleHintClick",
                    "PuzzleHintClick"
                )
                // isHintEnabled is tested first, so hints that are on can be switched off even at
                // zero points.
                if (gameState!!.isHintEnabled ||
                    PurchaseDao.hasRemoveAdsPurchase() ||
                    UserDataRepo.getTotalHintPoints(this) > 0
                ) {
                    // With exactly one point left, a rewarded ad is requested. This check runs
                    // before useHint, and it also runs when hints are being switched off.
                    if (UserDataRepo.getTotalHintPoints(this) == 1) {
                        adManager.loadRewarded(this)
                    }
                    updateHintCount()
                    // While hints are loading, the hint state is kept; only the count display is
                    // refreshed.
                    if (gameState!!.isLoadingHints()) {
                        return
                    }
                    // The toggle flips the state. Hints that are on are turned off and cleared;
                    // otherwise a hint point is spent and hints are loaded. The icon shows the
                    // action now available.
                    if (gameState!!.isHintEnabled) {
                        Toast.makeText(this, resources.getString(R.string.txt_HintOff), Toast.LENGTH_SHORT)
                            .show()
                        findViewById<ImageView>(R.id.ivHint).setImageDrawable(resources.getDrawable(R.drawable.ic_hint))
                        gameState!!.reset()
                    } else {
                        Toast.makeText(this, resources.getString(R.string.txt_HintOn), Toast.LENGTH_SHORT)
                            .show()
                        findViewById<ImageView>(R.id.ivHint).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_hint))
                        // A point is spent before resumeHints. The count shown here was refreshed
                        // before useHint; onHintsReady(true) refreshes it again.
                        UserDataRepo.useHint(this)
                        gameState!!.resumeHints()
                    }
                } else {
                    Analytics.logEvent(
                        "InGameAddRewardClick",
                        "InGameAddRewardClick",
                        "InGameAddRewardClick"
                    )
                    showRewardsPopup()
                }
            }
        }
    }

    /**
     * With hints, a first game marks the first hint as shown and shows the pause icon, because
     * hints were resumed on start. Later games receive daily reward points instead. The hint
     * marker is then shown and the count refreshed. Without hints, the hint controls are made
     * visible regardless of difficulty.
     */
    override fun onHintsReady(hasHints: Boolean) {
        // The false branch shows the hint group without checking difficulty or changing the icon.
        if (hasHints) {
            if (shouldShowFirstHint) {
                // Cleared here so that the first-hint path runs only once per activity even if
                // hints are ready again.
                shouldShowFirstHint = false
                PrefDao.putBoolean(
                    this,
                    "PREF_IS_FIRST_GAME_HINT_SHOWN",
                    true
                )
                findViewById<ImageView>(R.id.ivHint).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_hint))
            } else {
                UserDataRepo.grantDailyRewardPoints(this)
            }
            // The hint is shown after the points logic in both branches, and the count is
            // refreshed last so it includes any daily grant.
            gameState!!.showHint()
            updateHintCount()
        } else {
            findViewById<ImageView>(R.id.ivHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHintLabel).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivHintIcon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHintCount).visibility = View.VISIBLE
        }
    }
}
