/*
 * Surface view that draws the puzzle board frame and passes touches to the hosting game activity.
 * The top-left corner comes from squares[0], and each side is the selected board's sizeLength
 * times cellSize. The background bitmap reaches padding beyond that on every side, while the
 * foreground covers only the cells. The view sits above its window with a transparent background.
 */
package game.board

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.SurfaceView
import app.util.ErrorLogger
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.Square
import com.selrivio.puzzle.numpuz.view.activity.GamePlayActivity as BaseGamePlayActivity

@SuppressLint("ViewConstructor")
class GameBoardView(
    context: Context,
    private val squares: Array<out Square?>,
    private val padding: Float,
    private val cellSize: Float
) : SurfaceView(context) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Places this surface above the window it belongs to, and the transparent background lets
        // whatever lies beneath show around the drawn board.
        setZOrderOnTop(true)
    }

    override fun onDraw(canvas: Canvas) {
        // Any failure, including a null squares[0] hitting the !! operator, is logged instead
        // of propagating out of the draw.
        try {
            val paint = Paint()
            // sizeLength is the number of cells along one side of the selected board, so
            // sizeLength * cellSize is the board's width in pixels.
            val sizeLength = BoardType.selectedBoard().sizeLength()
            paint.color = resources.getColor(R.color.white)
            paint.strokeWidth = resources.getDimension(R.dimen.line_3)
            paint.style = Paint.Style.STROKE
            paint.isAntiAlias = true

            val backGround = BitmapFactory.decodeResource(context.resources, R.drawable.board_bg)
            val foreGround = BitmapFactory.decodeResource(context.resources, R.drawable.board_fg)
            // Example: squares[0] at (10, 20), sizeLength 4, cellSize 50 and padding 5 give a
            // background rectangle from (5, 15) to (215, 225).
            canvas.drawBitmap(
                backGround, null,
                RectF(
                    squares[0]!!.x - padding,
                    squares[0]!!.y - padding,
                    squares[0]!!.x + sizeLength * cellSize + padding,
                    squares[0]!!.y + sizeLength * cellSize + padding
                ),
                paint
            )
            // The foreground covers only the cells, a square of sizeLength * cellSize from the
            // top-left point squares[0].
            canvas.drawBitmap(
                foreGround, null,
                RectF(
                    squares[0]!!.x, squares[0]!!.y,
                    squares[0]!!.x + BoardType.selectedBoard().sizeLength() * cellSize,
                    squares[0]!!.y + BoardType.selectedBoard().sizeLength() * cellSize
                ),
                paint
            )
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(GamePlay::class.java.simpleName, e)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The context must be a BaseGamePlayActivity or this cast throws ClassCastException, and
        // that activity's result decides whether the event counts as consumed.
        return (this.context as BaseGamePlayActivity).onBoardTouch(event)
    }
}
