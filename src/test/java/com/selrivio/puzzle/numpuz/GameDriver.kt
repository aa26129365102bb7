package com.selrivio.puzzle.numpuz

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.purchase.dao.PrefDao
import app.solver.PuzzleSolver
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.PausedGame
import com.selrivio.puzzle.numpuz.view.activity.PuzzleGamePlayActivity
import game.board.BoardController
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the game screen the way a user does: taps, drags and waiting on the main looper. */
object GameDriver {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main looper by ms, running animations and posted work due in that time.
     */
    fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap runs ClickHelper's bounce animation before the click acts. */
    fun tap(view: View) {
        view.performClick()
        idle()
    }

    fun launch(intent: Intent = Intent(app, PuzzleGamePlayActivity::class.java)): PuzzleGamePlayActivity {
        val activity = Robolectric.buildActivity(PuzzleGamePlayActivity::class.java, intent).setup().get()
        // Lets the posted onGameReady run, so the board exists on return.
        idle(100)
        return activity
    }

    /** Stores [game] as the paused game and opens it the way the home screen's Resume does. */
    fun resume(game: PausedGame): PuzzleGamePlayActivity {
        // Stored first, since the resumed screen reads the paused game from PrefDao.
        PrefDao.savePausedGame(app, game)
        return launch(
            Intent(app, PuzzleGamePlayActivity::class.java)
                .putExtra(PuzzleGamePlayActivity.getResumeGameExtraKey(), true)
        )
    }

    /** A game with the given tile numbers by square, 0 for an empty square. */
    fun pausedGame(board: BoardType, level: DifficultyLevel, nums: List<Int>, elapsed: Long = 0): PausedGame {
        // Tiles are stored as number minus one and every empty square as maxNum; with maxNum 8,
        // tile 8 becomes 7 and blanks become 8.
        val empty = board.maxNum(level)
        // Only the first empty square's row and column reach the solver.
        val blank = nums.indexOf(0)
        val state = IntArray(nums.size) { if (nums[it] == 0) empty else nums[it] - 1 }
        val solverState = PuzzleSolver.SolverState(
            ArrayList(nums), state, board.row(blank), board.col(blank)
        )
        return PausedGame(board, level, solverState, elapsed)
    }

    fun solved(board: BoardType, level: DifficultyLevel): List<Int> =
        (0 until board.sizeLength() * board.sizeLength()).map { if (it < board.maxNum(level)) it + 1 else 0 }

    fun board(activity: PuzzleGamePlayActivity) = activity.gameState as BoardController

    fun nums(activity: PuzzleGamePlayActivity): List<Int> {
        val size = activity.gameState!!.boardType.sizeLength()
        return (0 until size * size).map { board(activity).getSquare(it).num }
    }

    /** The solver's tiles by square, read back from the paused game the screen would store. */
    fun solverNums(activity: PuzzleGamePlayActivity): List<Int> {
        // Stores the game through pauseGame so the solver's view can be read back from PrefDao.
        activity.gameState!!.pauseGame(app, true, 0)
        return PuzzleSolver(PrefDao.getPausedGame(app)!!).createInitialState()
    }

    /** The square under the hint marker, or -1 when no marker is shown. */
    fun markedSquare(activity: PuzzleGamePlayActivity): Int {
        val boardView = activity.findViewById<FrameLayout>(R.id.boardView)
        val marker = (0 until boardView.childCount).map { boardView.getChildAt(it) }
            .singleOrNull { it.findViewById<View>(R.id.blockImage) == null } ?: return -1
        val size = activity.gameState!!.boardType.sizeLength()
        return (0 until size * size).single {
            val square = board(activity).getSquare(it)
            // Matched by position, so the marker has to sit exactly on a square's x and y.
            square.x == marker.x && square.y == marker.y
        }
    }

    fun squareSize(activity: PuzzleGamePlayActivity) =
        board(activity).getSquare(1).x - board(activity).getSquare(0).x

    /** Touches the middle of square [index] and drags it by the given number of squares. */
    fun drag(activity: PuzzleGamePlayActivity, index: Int, dxSquares: Float, dySquares: Float) {
        val square = board(activity).getSquare(index)
        val size = squareSize(activity)
        val x = square.x + size / 2
        val y = square.y + size / 2
        val boardView = activity.findViewById<FrameLayout>(R.id.boardContainer).getChildAt(0)
        // One down time for all three events, so they read as one gesture.
        val time = SystemClock.uptimeMillis()
        listOf(
            Triple(MotionEvent.ACTION_DOWN, x, y),
            Triple(MotionEvent.ACTION_MOVE, x + dxSquares * size, y + dySquares * size),
            Triple(MotionEvent.ACTION_UP, x + dxSquares * size, y + dySquares * size)
        ).forEach { (action, ex, ey) ->
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, ex, ey, 0)
            // UP lands where MOVE ended, so the release is judged at the full dragged distance.
            boardView.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    /**
     * A zero drag acts as a tap on that square.
     */
    fun tapSquare(activity: PuzzleGamePlayActivity, index: Int) = drag(activity, index, 0f, 0f)

    /** Wins a resumed game whose last tile sits one square right of (or below) its place. */
    fun winGame(board: BoardType, level: DifficultyLevel, elapsed: Long = 0): PuzzleGamePlayActivity {
        val last = board.maxNum(level) - 1
        val right = board.sameRow(last, last + 1)
        // With 3x3 and maxNum 8, last is 7; square 8 shares its row, so tile 8 starts on square 8
        // and is dragged one left.
        val from = if (right) last + 1 else last + board.maxCol()
        val nums = solved(board, level).toMutableList()
        nums[from] = nums[last]
        nums[last] = 0
        val activity = resume(pausedGame(board, level, nums, elapsed))
        drag(activity, from, if (right) -1f else 0f, if (right) 0f else -1f)
        // A longer wait so the move and what follows the win have run.
        idle(1000)
        return activity
    }

    /** Polls work done on a real background thread, such as the hint solver. */
    fun waitUntil(condition: () -> Boolean) {
        // Ten seconds of wall time; the looper is idled too so results posted from the background
        // work get delivered.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle(10)
        }
    }
}
