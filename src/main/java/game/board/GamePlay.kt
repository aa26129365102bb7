/*
 * Declares the game session contract: board settings, star count and timing, hint handling, tile
 * lookup and dragging, and saving or pausing with an elapsed time. GamePlayFactory.create returns
 * a BoardController built from the activity, its root view and a PausedGame that may be null.
 */
package game.board

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.solver.PuzzleSolver
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.GameResult
import com.selrivio.puzzle.numpuz.model.PausedGame

interface GamePlay {
    val starCount: Int
    val storedElapsedMillis: Long
    val bestTime: Long
    val boardType: BoardType
    val difficultyLevel: DifficultyLevel
    val isHintEnabled: Boolean
    fun isInputEnabled(): Boolean
    fun showHint()
    fun reset()
    fun saveProgress(context: Context, elapsedTime: Long)
    val boardState: GameResult
    fun resumeHints()
    fun onTouchHint(x: Float, y: Float): Boolean
    fun isLoadingHints(): Boolean
    fun getTileIndexAt(x: Float, y: Float): Int

    /**
     * Takes the previous direction and returns a nullable one, so a caller can feed each result
     * into the next call while a drag goes on.
     */
    fun dragTile(
        dx: Float,
        dy: Float,
        squareIndex: Int,
        previousDirection: PuzzleSolver.Direction?,
        finishMove: Boolean
    ): PuzzleSolver.Direction?

    fun pauseGame(context: Context, pop: Boolean, elapsedTime: Long)

    companion object GamePlayFactory {

        fun create(activity: Activity, rootView: ViewGroup, game: PausedGame?): GamePlay {
            return BoardController(activity, rootView, game)
        }
    }
}
