package com.selrivio.puzzle.numpuz

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.purchase.dao.PrefDao
import app.rewards.UserDataRepo
import app.solver.PuzzleSolver
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.puzzle.numpuz.GameDriver.app
import com.selrivio.puzzle.numpuz.GameDriver.drag
import com.selrivio.puzzle.numpuz.GameDriver.launch
import com.selrivio.puzzle.numpuz.GameDriver.markedSquare
import com.selrivio.puzzle.numpuz.GameDriver.nums
import com.selrivio.puzzle.numpuz.GameDriver.pausedGame
import com.selrivio.puzzle.numpuz.GameDriver.resume
import com.selrivio.puzzle.numpuz.GameDriver.tap
import com.selrivio.puzzle.numpuz.GameDriver.tapSquare
import com.selrivio.puzzle.numpuz.GameDriver.waitUntil
import com.selrivio.puzzle.numpuz.GameDriver.winGame
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.GameResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigHelper

/** The rules the game screen rests on: solving, winning, sliding, storing and what follows a win. */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {

    /**
     * Every test starts from cleared shared state; the first-game hint is then stored as shown
     * before any game screen opens.
     */
    @Before
    fun setUp() {
        TestState.reset()
        PrefDao.putBoolean(app, "PREF_IS_FIRST_GAME_HINT_SHOWN", true)
    }

    @Test
    fun solverSolvesEveryBoardSizeFromItsInitialState() {
        // Boards are square, so the column count is passed for both dimensions.
        for (board in BoardType.boardTypes()) {
            val last = board.maxNum(DifficultyLevel.HARD)
            val solver = PuzzleSolver(board.maxCol(), board.maxCol(), last)
            val tiles = solver.createInitialState()
            assertEquals((1..last).toSet() + 0, tiles.toSet())
            // Copied, so the check after solve() compares against a snapshot and not the same
            // array.
            val state = solver.getState().currentState.copyOf()
            val moves = solver.solve()
            assertTrue(state.contentEquals(solver.getState().currentState))
            // Replays the moves on the initial tiles. A move into a non-empty square would mean
            // the solver's board and this replay disagree.
            for (move in moves) {
                assertEquals("${board.boardName()} move into a full square", 0, tiles[move.toSquare])
                tiles[move.toSquare] = tiles[move.fromSquare]
                tiles[move.fromSquare] = 0
            }
            // The solved order is 1..last row by row with the empty square last. For 3x3 hard that
            // is 1..8 and then 0.
            assertEquals(board.boardName(), (1..last).toList() + 0, tiles)
        }
    }

    @Test
    fun winNeedsEveryTileInOrderWhateverTheEmptySquares() {
        // Easy 3x3 has tiles 1..6 and three empty squares.
        val easy = resume(pausedGame(BoardType.THREE_X_THREE, DifficultyLevel.EASY, listOf(1, 2, 3, 4, 5, 0, 0, 6, 0)))
        // Tile 6 goes to square 8. That keeps 1..6 in reading order but leaves gaps, which is not
        // a win.
        drag(easy, 7, 1f, 0f)
        assertEquals(GameResult.IN_PROCESS, easy.gameState!!.boardState)
        // Tile 6 moves up into square 5, so squares 0..5 hold 1..6 and all three empty squares
        // trail.
        drag(easy, 8, 0f, -1f)
        assertEquals(GameResult.WON, easy.gameState!!.boardState)
    }

    @Test
    fun slideStopsAtTheEdgesOfItsRowAndColumn() {
        // A square's index is row * 3 + col. The only empty square starts at 3, the start of row
        // 1.
        val game = resume(pausedGame(BoardType.THREE_X_THREE, DifficultyLevel.HARD, listOf(1, 2, 3, 0, 4, 5, 6, 7, 8)))
        val start = nums(game)
        drag(game, 2, 1f, 0f) // the end of row 0 does not wrap into square 3
        drag(game, 0, 0f, -1f) // nothing above the top row
        drag(game, 6, 0f, 1f) // nothing below the bottom row
        drag(game, 4, 1f, 0f) // no empty square to the right in row 1
        // None of the four drags above moved a tile.
        assertEquals(start, nums(game))

        drag(game, 5, -2f, 0f) // row 1 shifts left as far as its empty square
        assertEquals(listOf(1, 2, 3, 4, 5, 0, 6, 7, 8), nums(game))
        drag(game, 6, -1f, 0f) // the start of row 2 does not wrap into square 5
        drag(game, 2, 0f, 2f) // column 2 moves down into square 5 only
        assertEquals(listOf(1, 2, 0, 4, 5, 3, 6, 7, 8), nums(game))
        drag(game, 3, -1f, 0f) // the start of row 1 does not wrap into square 2
        drag(game, 8, 0f, -2f) // column 2 shifts up as far as its empty square
        assertEquals(listOf(1, 2, 3, 4, 5, 8, 6, 7, 0), nums(game))
    }

    @Test
    fun pausedGameIsGoneWhenClearedOrUnreadable() {
        PrefDao.savePausedGame(app, null)
        assertFalse(PrefDao.hasPausedGame(app))
        // Malformed JSON is written straight under the paused-game key, bypassing savePausedGame,
        // so reading it must give null rather than throw.
        PrefDao.putString(app, "PREF_PAUSED_GAME", "{not json")
        assertNull(PrefDao.getPausedGame(app))
    }

    @Test
    fun resultActionsFollowTheBoardAndLevelJustWon() {
        // Retry replays the same board and level with a new puzzle.
        val medium = winGame(BoardType.FIVE_X_FIVE, DifficultyLevel.MEDIUM)
        tap(medium.findViewById<TextView>(R.id.tvRetry))
        // The retry intent is launched to check the screen it opens, not just the extras it
        // carries.
        val retry = launch(shadowOf(medium).nextStartedActivity)
        assertEquals(BoardType.FIVE_X_FIVE, retry.gameState!!.boardType)
        assertEquals(DifficultyLevel.MEDIUM, retry.gameState!!.difficultyLevel)
        assertEquals(GameResult.IN_PROCESS, retry.gameState!!.boardState)

        // The last board and level reads Finish, which leaves the game.
        val last = winGame(BoardType.EIGHT_X_EIGHT, DifficultyLevel.HARD)
        val finish = last.findViewById<TextView>(R.id.tvNext)
        assertEquals("Finish", finish.text.toString())
        tap(finish)
        // Finish starts no activity and only finishes this one.
        assertNull(shadowOf(last).nextStartedActivity)
        assertTrue(last.isFinishing)
    }

    @Test
    fun interstitialBetweenPuzzlesFollowsPuzzleCountForAdList() {
        // With the default config, one easy win is enough for the interstitial to be loaded.
        val shown = winGame(BoardType.THREE_X_THREE, DifficultyLevel.EASY)
        assertTrue(shown.adManager.isInterstitialLoaded())
        tap(shown.findViewById<TextView>(R.id.tvNext))
        assertNotNull(shadowOf(shown).nextStartedActivity)
        // Next after a level with a harder one stays on the board.
        assertEquals(BoardType.THREE_X_THREE, BoardType.selectedBoard())
        assertEquals(DifficultyLevel.MEDIUM, BoardType.THREE_X_THREE.selectedLevel())
        // A shown interstitial is consumed, so it no longer reports as loaded.
        assertFalse("interstitial shown", shown.adManager.isInterstitialLoaded())

        // Three puzzles per ad at every level, so a single win must not show one.
        FirebaseRemoteConfig.setRemoteValuesForTest(mapOf("puzzle_count_for_ad_list" to "[3,3,3,3,3]"))
        // The fetch applies the values set above before the next game opens.
        RemoteConfigHelper.fetchRemoteConfig()
        val skipped = winGame(BoardType.THREE_X_THREE, DifficultyLevel.EASY)
        assertTrue(skipped.adManager.isInterstitialLoaded())
        tap(skipped.findViewById<TextView>(R.id.tvNext))
        assertNotNull(shadowOf(skipped).nextStartedActivity)
        assertTrue("no interstitial", skipped.adManager.isInterstitialLoaded())
    }

    @Test
    fun hintsMoveOnlyTheMarkedTileTurnOffAndOfferRewardsWithoutPoints() {
        // One point plus today's reward time. The launch below then grants no daily point, and the
        // hint has exactly one point to spend.
        UserDataRepo.addHintPoints(app, 1)
        PrefDao.putLong(app, "PREF_REWARD_POINTS_ADD_TIME", System.currentTimeMillis())
        val game = launch()
        val hint = game.findViewById<View>(R.id.ivHint)
        tap(hint)
        // Enabling the hint completes after the tap returns, so the test waits for it.
        waitUntil { game.gameState!!.isHintEnabled }
        val tiles = nums(game)
        // Any non-empty square other than the one the hint marks.
        val other = tiles.indices.first { tiles[it] != 0 && it != markedSquare(game) }
        tapSquare(game, other)
        drag(game, other, 1f, 0f)
        assertEquals(tiles, nums(game))

        // A second tap turns the hint off and clears the mark to -1.
        tap(hint)
        assertFalse(game.gameState!!.isHintEnabled)
        assertEquals(-1, markedSquare(game))

        // Hint points are spent, so the next tap offers the rewarded video instead.
        assertEquals(0, UserDataRepo.getTotalHintPoints(app))
        tap(hint)
        val popup = game.findViewById<FrameLayout>(R.id.popupContainer)
        assertEquals(View.VISIBLE, popup.visibility)
        assertNotNull(popup.findViewById<View>(R.id.clGamePlayRewardsRoot))
        assertFalse(game.gameState!!.isHintEnabled)
    }
}
