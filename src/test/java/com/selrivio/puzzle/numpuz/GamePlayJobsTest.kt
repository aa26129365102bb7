/*
 * Runs the game through Robolectric, one player task per test. Each test opens real activities and
 * drives them with GameDriver's taps and drags, advancing the main looper in simulated time. It
 * then checks the tiles, the stored preferences and the intents that were started. Tests that are
 * not about the first hint game mark that game as already shown, so a plain launch opens an
 * ordinary puzzle. Hint solving runs on a real background thread, so it is awaited with waitUntil.
 */
package com.selrivio.puzzle.numpuz

import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.purchase.dao.PrefDao
import app.rewards.UserDataRepo
import app.solver.PuzzleSolver
import com.selrivio.puzzle.numpuz.GameDriver.app
import com.selrivio.puzzle.numpuz.GameDriver.drag
import com.selrivio.puzzle.numpuz.GameDriver.idle
import com.selrivio.puzzle.numpuz.GameDriver.launch
import com.selrivio.puzzle.numpuz.GameDriver.markedSquare
import com.selrivio.puzzle.numpuz.GameDriver.nums
import com.selrivio.puzzle.numpuz.GameDriver.solverNums
import com.selrivio.puzzle.numpuz.GameDriver.tap
import com.selrivio.puzzle.numpuz.GameDriver.tapSquare
import com.selrivio.puzzle.numpuz.GameDriver.waitUntil
import com.selrivio.puzzle.numpuz.GameDriver.winGame
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.GameResult
import com.selrivio.puzzle.numpuz.view.activity.DifficultySelectionActivity
import com.selrivio.puzzle.numpuz.view.activity.HomeActivity
import com.selrivio.puzzle.numpuz.view.activity.PuzzleGamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test for each thing a player does with a puzzle, run through the real screens. */
@RunWith(RobolectricTestRunner::class)
class GamePlayJobsTest {

    @Before
    fun setUp() {
        // Runs before every test, because each test writes board selections or preferences of its
        // own.
        TestState.reset()
    }

    /**
     * Sets the flag under that preference key to true. The first test shows that while this flag
     * is unset, Play opens a hard game with hints instead of the chosen level.
     */
    private fun firstHintGameDone() = PrefDao.putBoolean(app, "PREF_IS_FIRST_GAME_HINT_SHOWN", true)

    private fun openHome(): HomeActivity {
        // Runs HomeActivity through its full start-up and then idles, so its views are settled
        // before a tap.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return home
    }

    @Test
    fun playOpensFirstHintGameThenTheChosenBoardAndLevel() {
        BoardType.setSelectedBoard(BoardType.FOUR_X_FOUR)
        BoardType.FOUR_X_FOUR.setDisplayLevel(DifficultyLevel.EASY)
        val home = openHome()
        // The same tab is tapped twice. The first start is the hint game, and the second is the
        // board chooser.
        tap(home.findViewById(R.id.tvTab1))
        val first = launch(shadowOf(home).nextStartedActivity)
        assertEquals(BoardType.FOUR_X_FOUR, first.gameState!!.boardType)
        // The result is Hard although Easy was selected above, so the first game does not follow
        // the chosen level.
        assertEquals(DifficultyLevel.HARD, first.gameState!!.difficultyLevel)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivHint).visibility)
        // Hints start by themselves: the solver runs and the next move is marked.
        waitUntil { first.gameState!!.isHintEnabled }
        assertTrue(markedSquare(first) >= 0)

        tap(home.findViewById(R.id.tvTab1))
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(DifficultySelectionActivity::class.java.name, chooser.component!!.className)
        val selection = Robolectric.buildActivity(DifficultySelectionActivity::class.java, chooser).setup().get()
        val rows = selection.findViewById<LinearLayout>(R.id.llSelectionRows)
        // Clicks the row whose name text matches. If no row matches, first() throws and the test
        // fails.
        fun choose(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvRowName).text == name }.performClick()
        // Clicking the board refills the rows, so the same helper then finds the level row in the
        // new list.
        choose("5x5")
        choose("Easy")
        val game = launch(shadowOf(selection).nextStartedActivity)
        assertEquals("Easy", game.findViewById<TextView>(R.id.tvLevelName).text.toString())
        assertEquals("5x5", game.findViewById<TextView>(R.id.tvBoardName).text.toString())
        // A 5x5 board has 25 squares, and empty squares are counted.
        assertEquals(25, nums(game).size)
        // Outside the first game, the hint button is hidden and hints stay off until they are
        // asked for.
        assertEquals(View.GONE, game.findViewById<View>(R.id.ivHint).visibility)
        assertFalse(game.gameState!!.isHintEnabled)
    }

    @Test
    fun dragSlidesTheTilesUpToTheEmptySquaresAndSnapsBackUnderHalf() {
        firstHintGameDone()
        BoardType.THREE_X_THREE.setDisplayLevel(DifficultyLevel.EASY)
        val game = launch()
        // An easy 3x3 puzzle holds tiles 1..6 and keeps its bottom row empty.
        val start = nums(game)
        assertEquals((1..6).toSet(), start.subList(0, 6).toSet())
        assertEquals(listOf(0, 0, 0), start.subList(6, 9))

        // A drag of 0.3 of a square is under half, so the tile snaps back: the tiles are unchanged
        // and the view returns to its square's y.
        drag(game, 1, 0f, 0.3f)
        assertEquals(start, nums(game))
        val square = GameDriver.board(game).getSquare(1)
        assertEquals(square.y, square.numView!!.y, 0.01f)

        // Column 0 slides down one square: the touched tile and the one below it move.
        drag(game, 0, 0f, 0.7f)
        // Worked example: start[0] goes to square 3, start[3] goes to the empty square 6 below it,
        // and square 0 is left empty.
        val down = start.toMutableList().apply { this[6] = start[3]; this[3] = start[0]; this[0] = 0 }
        assertEquals(down, nums(game))
        // solverNums also checks that the solver state the screen would store agrees with the
        // views.
        assertEquals(down, solverNums(game))

        // A long drag along row 0 moves both tiles into its single empty square, no further.
        drag(game, 2, -2f, 0f)
        // With square 0 empty, dragging square 2 two squares left moves down[1] to 0 and down[2]
        // to 1. The second square of drag has nowhere to go and is dropped.
        val left = down.toMutableList().apply { this[0] = down[1]; this[1] = down[2]; this[2] = 0 }
        assertEquals(left, nums(game))
        assertEquals(left, solverNums(game))
    }

    @Test
    fun lastTileInPlaceWinsStoresProgressAndNextOpensTheNextBoard() {
        firstHintGameDone()
        // winGame resumes an almost solved hard 3x3 with 42 s already elapsed and drags the last
        // tile into place.
        val game = winGame(BoardType.THREE_X_THREE, DifficultyLevel.HARD, elapsed = 42_000)
        assertEquals(GameResult.WON, game.gameState!!.boardState)
        val best = BoardType.THREE_X_THREE.bestTime(DifficultyLevel.HARD)
        // The stored best is the resumed 42 000 ms plus the simulated time idled inside winGame,
        // which is why a range is checked.
        assertTrue("best time $best", best in 42_000..50_000)
        assertEquals(1, BoardType.THREE_X_THREE.winCount(DifficultyLevel.HARD))
        // A win clears the paused game, so there is nothing left to resume.
        assertFalse(PrefDao.hasPausedGame(app))

        val popup = game.findViewById<FrameLayout>(R.id.popupContainer)
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals("You won!", popup.findViewById<TextView>(R.id.tvResultMessage).text.toString())
        // Waits for the stars to animate before checking that all three show the focused drawable.
        idle(2000)
        for (star in listOf(R.id.ivStar1, R.id.ivStar2, R.id.ivStar3)) {
            val drawable = popup.findViewById<ImageView>(star).drawable
            assertEquals(R.drawable.star_focus, shadowOf(drawable).createdFromResId)
        }

        val next = popup.findViewById<TextView>(R.id.tvNext)
        assertEquals("Next", next.text.toString())
        tap(next)
        val started = shadowOf(game).nextStartedActivity
        assertEquals(PuzzleGamePlayActivity::class.java.name, started.component!!.className)
        assertTrue(game.isFinishing)
        val nextGame = launch(started)
        // Next after a hard 3x3 opens the next board at its easy level.
        assertEquals(BoardType.FOUR_X_FOUR, nextGame.gameState!!.boardType)
        assertEquals(DifficultyLevel.EASY, nextGame.gameState!!.difficultyLevel)
    }

    @Test
    fun restartPopupStartsANewPuzzleAndItsCloseKeepsTheGame() {
        firstHintGameDone()
        val game = launch()
        val tiles = nums(game)
        val popup = game.findViewById<FrameLayout>(R.id.popupContainer)
        val clock = game.findViewById<Chronometer>(R.id.chronometer)

        // The window reports itself shown, so the clock redraws every second as on a device.
        game.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        // The first restart popup is closed: nothing restarts, the tiles stay, and no activity is
        // started.
        tap(game.findViewById(R.id.ivRestart))
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals(game.getString(R.string.message_restart), popup.findViewById<TextView>(R.id.tvMessage).text.toString())
        tap(popup.findViewById(R.id.ivActionClose))
        assertNotEquals(View.VISIBLE, popup.visibility)
        assertEquals(tiles, nums(game))
        assertNull(shadowOf(game).nextStartedActivity)
        assertFalse(game.isFinishing)
        // Two simulated seconds later the clock text must differ, which shows the timer still runs
        // after the popup closes.
        val shown = clock.text.toString()
        idle(2000)
        assertNotEquals("the clock runs on", shown, clock.text.toString())

        tap(game.findViewById(R.id.ivRestart))
        // Confirming starts a fresh game screen and finishes this one.
        tap(popup.findViewById(R.id.tvQuitCTA))
        val started = shadowOf(game).nextStartedActivity
        assertEquals(PuzzleGamePlayActivity::class.java.name, started.component!!.className)
        // Because the default is false, an absent extra counts as a new game rather than a resume.
        assertFalse(started.getBooleanExtra(PuzzleGamePlayActivity.getResumeGameExtraKey(), false))
        assertTrue(game.isFinishing)
    }

    @Test
    fun quitStoresThePausedGameAndHomeResumesItWithItsClock() {
        firstHintGameDone()
        BoardType.THREE_X_THREE.setDisplayLevel(DifficultyLevel.MEDIUM)
        val game = launch()
        // A medium 3x3 puzzle keeps squares 7 and 8 empty; tile 6 slides one square right.
        drag(game, 6, 1f, 0f)
        // Three simulated seconds pass, so the stored elapsed time is clearly above zero.
        idle(3000)
        val tiles = nums(game)
        // Square 6 is now empty, which confirms the tile moved.
        assertEquals(0, tiles[6])

        // Back opens the leave popup instead of closing the screen.
        game.onBackPressed()
        idle()
        val popup = game.findViewById<FrameLayout>(R.id.popupContainer)
        assertEquals(game.getString(R.string.message_back_press), popup.findViewById<TextView>(R.id.tvMessage).text.toString())
        // The same confirm id as in the restart popup, but here it stores the game and finishes
        // the screen.
        tap(popup.findViewById(R.id.tvQuitCTA))
        assertTrue(game.isFinishing)
        val paused = PrefDao.getPausedGame(app)!!
        assertEquals(BoardType.THREE_X_THREE, paused.boardType)
        assertEquals(DifficultyLevel.MEDIUM, paused.difficultyLevel)
        // The stored solver state rebuilds to exactly the tiles shown on screen.
        assertEquals(tiles, PuzzleSolver(paused).createInitialState())
        // The stored time is the simulated time idled since launch, most of it the 3 s above.
        assertTrue("elapsed ${paused.pausedGameTime}", paused.pausedGameTime in 3_000..5_000)

        val home = openHome()
        // The Resume tab is visible here because a paused game is stored.
        val resume = home.findViewById<View>(R.id.tvTab2)
        assertEquals(View.VISIBLE, resume.visibility)
        tap(resume)
        val resumed = launch(shadowOf(home).nextStartedActivity)
        assertEquals(tiles, nums(resumed))
        assertEquals("Medium", resumed.findViewById<TextView>(R.id.tvLevelName).text.toString())
        // Now minus base is the time the clock shows. It must start from the stored elapsed time
        // and add only the idles since resuming.
        val clock = SystemClock.elapsedRealtime() - resumed.findViewById<Chronometer>(R.id.chronometer).base
        assertTrue("clock $clock", clock in paused.pausedGameTime..paused.pausedGameTime + 2_000)
    }

    @Test
    fun hintMarksEachNextMoveAndFollowingThemWins() {
        firstHintGameDone()
        // Gives exactly one hint point, and the hint tap below must spend it, leaving zero.
        UserDataRepo.addHintPoints(app, 1)
        PrefDao.putLong(app, "PREF_REWARD_POINTS_ADD_TIME", System.currentTimeMillis())
        val game = launch()
        val board = game.gameState!!.boardType

        tap(game.findViewById(R.id.ivHint))
        waitUntil { game.gameState!!.isHintEnabled }
        assertEquals(0, UserDataRepo.getTotalHintPoints(app))
        var moves = 0
        // Each pass makes one hinted move until the board leaves IN_PROCESS. The move cap ends a
        // hint loop that never wins.
        while (game.gameState!!.boardState == GameResult.IN_PROCESS) {
            val before = nums(game)
            val marked = markedSquare(game)
            tapSquare(game, marked)
            val after = nums(game)
            // Only the marked tile moved, into a neighbouring empty square.
            val changed = before.indices.filter { before[it] != after[it] }
            val to = changed.single { it != marked }
            assertEquals(listOf(marked, to).sorted(), changed)
            assertEquals(before[marked], after[to])
            // && binds tighter than ||, so the squares are neighbours when they are in the same
            // row and one index apart, or one full row apart. For example, on 3x3, squares 4 and 7
            // differ by maxCol.
            assertTrue(board.sameRow(marked, to) && Math.abs(marked - to) == 1 || Math.abs(marked - to) == board.maxCol())
            assertTrue(++moves < 1000)
        }
        assertEquals(GameResult.WON, game.gameState!!.boardState)
        // A solved hard 3x3 holds tiles 1 to 8 in order, with the last square empty.
        assertEquals((1..8).toList() + 0, nums(game))
    }
}
