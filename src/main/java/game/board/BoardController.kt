/*
 * Runs one game of a sliding number puzzle on Android: it lays out a grid of Square cells inside
 * the board view, puts one tile view on each square whose starting number from PuzzleSolver is
 * nonzero, and turns drags and taps into committed moves. A touch is first resolved by
 * getTileIndexAt, then dragTile makes the tiles follow the finger along one axis and, on release,
 * hands off to animateMove and animateSlide. When the animator ends, moveTiles swaps the views,
 * applies each Move to the solver, checks for a win and advances any hint. Hints are solved on a
 * background executor and shown one move at a time as a pulsing overlay on the tile to move. The
 * flags inputEnabled, busy and result gate getTileIndexAt and onTouchHint. The host activity must
 * be a GamePlayActivity, which is told when each move and each hint load finishes.
 */
package game.board

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import app.purchase.dao.PrefDao
import app.solver.PuzzleSolver
import app.util.AppExecutors
import app.util.SoundManager
import com.selrivio.puzzle.numpuz.R
import com.selrivio.puzzle.numpuz.model.BoardType
import com.selrivio.puzzle.numpuz.model.DifficultyLevel
import com.selrivio.puzzle.numpuz.model.ErrorLog
import com.selrivio.puzzle.numpuz.model.GameResult
import com.selrivio.puzzle.numpuz.model.Move
import com.selrivio.puzzle.numpuz.model.PausedGame
import com.selrivio.puzzle.numpuz.model.SoundType
import com.selrivio.puzzle.numpuz.model.Square
import com.selrivio.puzzle.numpuz.view.activity.GamePlayActivity
import com.google.firebase.database.FirebaseDatabase
import kotlin.math.roundToInt
import com.selrivio.puzzle.numpuz.R.id as ViewIds

/**
 * Implements GamePlay for one game session; the constructor does all the layout work, so it must
 * run after boardView has been measured. A non-null game resumes a saved puzzle; null starts a new
 * one from the currently selected board and level.
 */
class BoardController(private val activity: Activity, rootView: ViewGroup, game: PausedGame?) : GamePlay {
    /**
     * Set by onHintsLoaded when a non-empty solution arrives, or by setHintEnabled; while it is
     * true, every committed move advances to the next hint and shows it.
     */
    private var hintEnabled: Boolean
    /**
     * Cleared for the length of a slide and set again at the end of moveTiles, so a second drag
     * cannot start while tiles are still moving.
     */
    private var inputEnabled = true
    /**
     * True while the solver runs on the background thread; touch lookups return nothing during
     * that time.
     */
    private var busy: Boolean = false
    /**
     * Seeded only from a resumed game and by setElapsedTime; the controller never advances it
     * itself.
     */
    private var elapsedTime: Long = 0
    private var board: BoardType = BoardType.THREE_X_THREE
    private val boardView: ViewGroup
    /**
     * Cells in row-major order, index = row * columns + col; each Square holds its pixel origin
     * plus the number and view of the tile on it, and the code treats num 0 as an empty cell.
     */
    private var squares: Array<Square>? = null
    private var difficulty: DifficultyLevel = DifficultyLevel.HARD
    /**
     * Pixel edge length of one cell, shared by hit testing, drag limits, the hint overlay size and
     * animation timing.
     */
    private var squareSize: Float = 0f
    private var solver: PuzzleSolver? = null
    /**
     * Starts as IN_PROCESS and only moveTiles changes it, to WON; once the game is won, touch
     * lookups and hint advancing stop.
     */
    private var result: GameResult = GameResult.IN_PROCESS
    /**
     * The numbers the solver produced at start, one per square index; kept for the error log that
     * getSquare writes.
     */
    private lateinit var initialNumbers: ArrayList<Int>

    /**
     * Solution moves from PuzzleSolver.solve; hintIndex points at the move currently shown.
     */
    private var hintMoves: ArrayList<Move>? = null
    /**
     * The overlay currently on the board, or null; removeHintView runs before showHint adds the
     * next one.
     */
    private var hintView: View? = null
    private var hintIndex: Int = 0

    init {
        hintEnabled = false
        // boardView receives the tile and hint views; the static grid drawing goes into
        // boardContainer further down.
        boardView = rootView.findViewById<FrameLayout>(ViewIds.boardView)
        // Resuming copies the time, board and level from the save and makes that board the
        // selected one, because the sizing and grid code below read BoardType.selectedBoard()
        // rather than this.board.
        if (game != null) {
            this.elapsedTime = game.pausedGameTime
            this.board = game.boardType
            this.difficulty = game.difficultyLevel
            BoardType.setSelectedBoard(board)
            board.setDisplayLevel(difficulty)
            solver = PuzzleSolver(game)
        } else {
            this.board = BoardType.selectedBoard()
            this.difficulty = board.selectedLevel()
            // A new game takes the globally selected board and its selected level; that level's
            // maxNum is also the last number the win check in moveTiles looks for.
            solver = PuzzleSolver(board.maxCol(), board.maxCol(), board.maxNum(board.selectedLevel()))
        }

        // cellInset and padding are each subtracted twice, once for each side, from both
        // dimensions before the square size is chosen.
        val cellInset = activity.resources.getDimension(R.dimen.padding_3)
        val padding = activity.resources.getDimension(R.dimen.padding_6)

        // The view must already be laid out; with a zero width or height, squareSize comes out
        // negative.
        val width = boardView.width.toFloat() - 2 * cellInset - 2 * padding
        val height = boardView.height.toFloat() - 2 * cellInset - 2 * padding

        // Example: a 3x3 board with 960 by 1200 usable pixels gives min(320, 400) = 320.
        this.squareSize = computeSquareSize(width, height)

        //the left and top offset of the board
        val x = (boardView.width.toFloat() - BoardType.selectedBoard().sizeLength() * squareSize) / 2
        val y = (boardView.height.toFloat() - BoardType.selectedBoard().sizeLength() * squareSize) / 2

        // Square(x, y) here only carries the centering offset into createSquares; it is not one of
        // the grid cells.
        this.squares = createSquares(Square(x, y), this.squareSize)

        val boardContainer = rootView.findViewById<FrameLayout>(ViewIds.boardContainer)
        // The grid drawing gets the same padding and square size, so its cells line up with the
        // Square coordinates the tiles use.
        boardContainer.addView(GameBoardView(activity, this.squares!!, padding, this.squareSize))

        // solver is non-null at this point because both branches above assign it.
        this.initialNumbers = solver!!.createInitialState()

        // i tracks the square index alongside the number; a 0 leaves that square without a view,
        // so it starts as an empty cell.
        var i = 0
        for (number in initialNumbers) {
            if (number > 0) {
                squares!![i].addNum(createNumView(squares!![i], number), this.boardView, number, this.squareSize)
            }
            i++
        }
    }

    /**
     * Returns the index that lies distance cells from i in direction, or -1 when the sameRow or
     * sameCol check or the bounds check rejects it. Example on a 4x4 board: i = 5 moving DOWN by 2
     * gives 5 + 2 * 4 = 13. Any direction other than DOWN, UP and LEFT is treated as RIGHT.
     */
    private fun findNeighborIndex(i: Int, distance: Int, direction: PuzzleSolver.Direction): Int {
        val index: Int
        if (direction == PuzzleSolver.Direction.DOWN) {
            index = i + distance * this.board.maxCol()
            if (!this.board.inBounds(index) || !board.sameCol(i, index)) {
                return -1
            }
        } else if (direction == PuzzleSolver.Direction.UP) {
            index = i - distance * this.board.maxCol()
            if (!this.board.inBounds(index) || !board.sameCol(i, index)) {
                return -1
            }
        } else if (direction == PuzzleSolver.Direction.LEFT) {
            index = i - distance
            if (!this.board.inBounds(index) || !board.sameRow(i, index)) {
                return -1
            }
        } else {
            index = i + distance
            if (!this.board.inBounds(index) || !board.sameRow(i, index)) {
                return -1
            }
        }
        return index
    }

    /**
     * Inflates a block_view without attaching it (attachToRoot is false) and gives it the drawable
     * for number on square; the caller hands the view to Square.addNum.
     */
    private fun createNumView(square: Square, number: Int): View {
        val v = activity.layoutInflater.inflate(R.layout.block_view, this.boardView, false)
        val iv = v.findViewById<ImageView>(ViewIds.blockImage)
        // The drawable is chosen anew on each call, and moveTiles always builds a fresh view, so a
        // tile that lands on or leaves its home square shows the matching highlight.
        iv.background = activity.resources.getDrawable(getBlockDrawable(square, number))
        return v
    }

    /**
     * Commits a slide of distance cells for the chain of tiles between fromIndex and toIndex. Each
     * tile gets a new view on its target square and loses its old one, and the move is applied to
     * the solver; then the win check and the hint advance run. A distance of 0 or less only
     * re-enables input and tells the activity the move is over.
     */
    private fun moveTiles(fromIndex: Int, toIndex: Int, distance: Int, direction: PuzzleSolver.Direction) {
        if (distance <= 0) {
            this.inputEnabled = true
            (this.activity as GamePlayActivity).onMoveFinished()
            return
        }
        var i = 0
        // Tiles are handled from the end nearest the gap back toward the touched tile, so each
        // target square has already been vacated. Example: moving RIGHT on a row with tiles at 4
        // and 5 and cells 6 and 7 empty, distance 1, tile 5 goes to 6 first and then tile 4 goes
        // to 5; in the reverse order tile 4 would land on 5 while it still held a number.
        if (direction == PuzzleSolver.Direction.RIGHT) {
            i = toIndex
            while (i >= fromIndex) {
                val fromSquare = getSquare(i)
                val targetIndex = findNeighborIndex(i, distance, direction)
                val targetSquare = this.squares!![targetIndex]
                targetSquare.addNum(createNumView(targetSquare, fromSquare.num), this.boardView, fromSquare.num, this.squareSize)
                fromSquare.removeNum(this.boardView)
                // One Move per tile keeps the solver in step with the squares, and pauseGame saves
                // that state and solve starts from it.
                this.solver!!.applyMove(Move(i, targetIndex, direction))
                i--
            }
        } else {
            // For LEFT and UP, toIndex is the lowest index of the chain, so the walk counts upward
            // toward fromIndex.
            if (direction == PuzzleSolver.Direction.LEFT) {
                i = toIndex
                while (i <= fromIndex) {
                    val fromSquare = getSquare(i)
                    val targetIndex = findNeighborIndex(i, distance, direction)
                    val targetSquare = this.squares!![targetIndex]
                    targetSquare.addNum(createNumView(targetSquare, fromSquare.num), this.boardView, fromSquare.num, this.squareSize)
                    fromSquare.removeNum(this.boardView)
                    this.solver!!.applyMove(Move(i, targetIndex, direction))
                    i++
                }
            } else {
                // Vertical chains step by whole rows, maxCol() cells at a time.
                if (direction == PuzzleSolver.Direction.DOWN) {
                    i = toIndex
                    while (i >= fromIndex) {
                        val fromSquare = getSquare(i)
                        val targetIndex = findNeighborIndex(i, distance, direction)
                        val targetSquare = this.squares!![targetIndex]
                        targetSquare.addNum(createNumView(targetSquare, fromSquare.num), this.boardView, fromSquare.num, this.squareSize)
                        fromSquare.removeNum(this.boardView)
                        this.solver!!.applyMove(Move(i, targetIndex, direction))
                        i -= this.board.maxCol()
                    }
                } else if (direction == PuzzleSolver.Direction.UP) {
                    i = toIndex
                    while (i <= fromIndex) {
                        val fromSquare = getSquare(i)
                        val targetIndex = findNeighborIndex(i, distance, direction)
                        val targetSquare = this.squares!![targetIndex]
                        targetSquare.addNum(createNumView(targetSquare, fromSquare.num), this.boardView, fromSquare.num, this.squareSize)
                        fromSquare.removeNum(this.boardView)
                        this.solver!!.applyMove(Move(i, targetIndex, direction))
                        i += this.board.maxCol()
                    }
                }
            }
        }
        // Win check: walks the squares in order while they hold 1, 2, 3 and so on. Reaching a
        // square that breaks the sequence after i has passed maxNum means every number sits on its
        // home square. Example: on 3x3 with maxNum 8, squares 0 to 7 hold 1 to 8 and square 8
        // holds 0, so i is 9 = 8 + 1 and the result becomes WON. Any earlier mismatch breaks out
        // and leaves the game in process.
        i = 1
        for (square in squares!!) {
            if (square.num == i) {
                i++
            } else if (i == this.board.maxNum(this.difficulty) + 1) {
                result = GameResult.WON
                onWon()
            } else {
                break
            }
        }
        // After each committed move, while hint mode is on and the game goes on, the overlay moves
        // on to the next solution step.
        if (result == GameResult.IN_PROCESS && this.hintEnabled) {
            this.hintIndex++
            this.removeHintView()
            this.showHint()
        }
        // Input comes back only at the very end, so a new drag cannot start before the views and
        // the solver agree.
        this.inputEnabled = true
        (this.activity as GamePlayActivity).onMoveFinished()
    }

    /**
     * Places the pulsing overlay, one cell in size, on the square named by the current hint move's
     * fromSquare; hintMoves must already be loaded and hintIndex must lie inside it.
     */
    public override fun showHint() {
        val square = getSquare(hintMoves!![hintIndex].fromSquare)
        hintView = activity.layoutInflater.inflate(R.layout.hint_to_view, this.boardView, false)
        val lp = hintView!!.layoutParams
        lp.height = squareSize.toInt()
        lp.width = squareSize.toInt()
        // The layout params are assigned back so that the view applies the new size.
        hintView!!.layoutParams = lp
        hintView!!.x = square.x
        hintView!!.y = square.y

        boardView.addView(hintView!!)
        val anim = AnimationUtils.loadAnimation(activity, R.anim.alpha_anim)
        hintView!!.startAnimation(anim)
    }

    /**
     * In hint mode only the tile named by the current hint responds to a tap: it slides one cell
     * in the hint's direction at 300 ms per square. The result is false in every case.
     */
    override fun onTouchHint(x: Float, y: Float): Boolean {
        if (inputEnabled && result == GameResult.IN_PROCESS && !busy) {
            val selectedIndex = findSquareIndex(x, y)
            if (selectedIndex != -1) {
                val square = getSquare(selectedIndex)
                val nextMove = hintMoves!![hintIndex]
                // A tap on an empty square or on any other tile does nothing.
                if (square.num > 0 && nextMove.fromSquare == selectedIndex) {
                    // fromIndex and toIndex are both the tapped square, so only that tile moves;
                    // the 0f offsets start the tween from the tile's resting place, so the full
                    // cell takes 300 ms.
                    animateSlide(selectedIndex, selectedIndex, 1, 0f, 0f, nextMove.direction, false, 300)
                }
            }
        }
        return false
    }

    private fun onWon() {}

    /**
     * Stops the overlay's pulse and detaches it; any exception from the removal is caught and
     * ignored, so reset can still clear the hint fields.
     */
    private fun removeHintView() {
        try {
            if (this.hintView != null) {
                this.hintView!!.clearAnimation()
                this.boardView.removeView(this.hintView)
                this.hintView = null
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * Touch entry point: returns the touched square's index only when input is on, the game is
     * unfinished, no hint load is running and the square holds a tile; otherwise it returns -1.
     */
    override fun getTileIndexAt(fx: Float, fy: Float): Int {
        if (inputEnabled && this.result == GameResult.IN_PROCESS && !busy) {
            val i = findSquareIndex(fx, fy)
            if (i != -1 && getSquare(i).num > 0) {
                return i
            }
        }
        return -1
    }

    /**
     * Linear scan with inclusive edges, so a point exactly on a shared border matches the lower
     * index first; points in the padding around the grid return -1.
     */
    private fun findSquareIndex(fx: Float, fy: Float): Int {
        for (i in squares!!.indices) {
            val square = squares!![i]
            if (fx >= square.x && fx <= square.x + this.squareSize && fy >= square.y && fy <= square.y + this.squareSize) {
                return i
            }
        }
        return -1
    }

    /**
     * Drags the touched tile and every tile between it and the empty squares by (dx, dy), clamped
     * to one axis. With finishMove true it also finishes the move: a drag shorter than the free
     * distance animates to the nearest whole square, a longer one jumps the full distance. Returns
     * the chosen direction, or null if nothing can move.
     */
    public override fun dragTile(dx: Float, dy: Float, squareIndex: Int, previousDirection: PuzzleSolver.Direction?, finishMove: Boolean): PuzzleSolver.Direction? {
        var dx = dx
        var dy = dy
        // If the drag already had a direction and the finger now leans toward a different
        // direction that is blocked, that axis's offset is zeroed, so the gesture keeps following
        // the other axis. Example: previous RIGHT, dx = 30, dy = 50 with DOWN blocked: dy becomes
        // 0 and RIGHT is chosen again below.
        if (previousDirection != null) {
            val direction: PuzzleSolver.Direction = if (Math.abs(dx) > Math.abs(dy)) {
                if (dx >= 0.0f) {
                    PuzzleSolver.Direction.RIGHT
                } else PuzzleSolver.Direction.LEFT
            } else if (dy >= 0.0f) {
                PuzzleSolver.Direction.DOWN
            } else PuzzleSolver.Direction.UP
            if (direction != previousDirection) {
                if (this.findSlideRange(direction, squareIndex).first == 0) {
                    if (direction == PuzzleSolver.Direction.LEFT || direction == PuzzleSolver.Direction.RIGHT) {
                        dx = 0f
                    } else {
                        if (direction == PuzzleSolver.Direction.UP || direction == PuzzleSolver.Direction.DOWN) {
                            dy = 0f
                        }
                    }
                }
            }
        }
        val range: Pair<Int, Int>
        // The axis is picked by the larger offset; a tie, including 0 and 0, falls through to the
        // vertical branch, where dy >= 0 means DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx >= 0.0f) {
                range = findSlideRange(PuzzleSolver.Direction.RIGHT, squareIndex)
                // range.first is the number of empty cells ahead, and range.second is the last
                // tile of the chain that moves with the touched one.
                if (range.first > 0) {
                    // Example with squareSize 100 and 2 free cells: freeDistance is 200, so a drag
                    // of 160 follows the finger, while a drag of 250 counts as a full move.
                    val freeDistance = range.first.toFloat() * this.squareSize
                    if (Math.abs(dx) < freeDistance) {
                        // Each tile from the touched one to the end of the chain is offset by dx
                        // and held on its row, so the whole chain slides together.
                        for (i in squareIndex..range.second) {
                            val sq = getSquare(i)
                            sq.numView!!.x = sq.x + dx
                            sq.numView!!.y = sq.y
                        }
                        if (finishMove) {
                            this.inputEnabled = false
                            // On release the distance rounds to whole cells: dx 160 gives 2, and
                            // dx 40 gives 0, which snaps back; xDistance carries how far the views
                            // have already travelled.
                            animateMove(
                                squareIndex,
                                range.second,
                                (dx / squareSize).roundToInt(),
                                Math.abs(dx),
                                0.0f,
                                PuzzleSolver.Direction.RIGHT,
                                false
                            )
                        }
                    } else if (finishMove) {
                        // Past the free distance the move is committed at once with skipAnimation,
                        // covering all range.first cells without a tween.
                        this.inputEnabled = false
                        animateMove(
                            squareIndex,
                            range.second,
                            range.first,
                            Math.abs(freeDistance),
                            0.0f,
                            PuzzleSolver.Direction.RIGHT,
                            true
                        )
                    }
                    return PuzzleSolver.Direction.RIGHT
                }
            } else {
                range = findSlideRange(PuzzleSolver.Direction.LEFT, squareIndex)
                if (range.first > 0) {
                    val freeDistance = range.first.toFloat() * this.squareSize
                    if (Math.abs(dx) < freeDistance) {
                        // Going left, range.second lies below squareIndex, hence downTo; dx is
                        // negative, so the views shift left.
                        for (i in squareIndex downTo range.second) {
                            val sq = getSquare(i)
                            sq.numView!!.x = sq.x + dx
                            sq.numView!!.y = sq.y
                        }
                        if (finishMove) {
                            this.inputEnabled = false
                            // abs(dx) keeps the rounded distance positive for a leftward drag.
                            animateMove(squareIndex,
                                range.second,
                                (Math.abs(dx) / squareSize).roundToInt(),
                                Math.abs(dx),
                                0.0f, PuzzleSolver.Direction.LEFT, false)
                        }
                    } else if (finishMove) {
                        this.inputEnabled = false
                        animateMove(
                            squareIndex,
                            range.second,
                            range.first,
                            Math.abs(freeDistance),
                            0.0f,
                            PuzzleSolver.Direction.LEFT,
                            true
                        )
                    }
                    return PuzzleSolver.Direction.LEFT
                }
            }
        } else if (dy >= 0.0f) {
            range = findSlideRange(PuzzleSolver.Direction.DOWN, squareIndex)
            if (range.first > 0) {
                val freeDistance = range.first.toFloat() * this.squareSize
                if (Math.abs(dy) < freeDistance) {
                    // Vertical chains step by maxCol() to stay in one column; y follows dy and x
                    // stays fixed.
                    for (i in squareIndex..range.second step this.board.maxCol()) {
                        val sq = getSquare(i)
                        sq.numView!!.x = sq.x
                        sq.numView!!.y = sq.y + dy
                    }
                    if (finishMove) {
                        this.inputEnabled = false
                        animateMove(
                            squareIndex,
                            range.second,
                            (Math.abs(dy) / squareSize).roundToInt(),
                            0.0f, Math.abs(dy),
                            PuzzleSolver.Direction.DOWN,
                            false
                        )
                    }
                } else if (finishMove) {
                    this.inputEnabled = false
                    animateMove(
                        squareIndex,
                        range.second,
                        range.first,
                        0.0f, Math.abs(freeDistance),
                        PuzzleSolver.Direction.DOWN,
                        true
                    )
                }
                return PuzzleSolver.Direction.DOWN
            }
        } else {
            range = findSlideRange(PuzzleSolver.Direction.UP, squareIndex)
            if (range.first > 0) {
                val freeDistance = range.first.toFloat() * this.squareSize
                if (Math.abs(dy) < freeDistance) {
                    // UP walks from the touched tile toward lower indices, one row per step.
                    for (i in squareIndex downTo range.second step this.board.maxCol()) {
                        val sq = getSquare(i)
                        sq.numView!!.x = sq.x
                        sq.numView!!.y = sq.y + dy
                    }
                    if (finishMove) {
                        this.inputEnabled = false
                        animateMove(
                            squareIndex,
                            range.second,
                            (Math.abs(dy) / squareSize).roundToInt(),
                            0.0f, Math.abs(dy),
                            PuzzleSolver.Direction.UP,
                            false
                        )
                    }
                } else if (finishMove) {
                    this.inputEnabled = false
                    animateMove(
                        squareIndex,
                        range.second,
                        range.first,
                        0.0f, Math.abs(freeDistance),
                        PuzzleSolver.Direction.UP,
                        true
                    )
                }
                return PuzzleSolver.Direction.UP
            }
        }
        // null means there was no empty cell in the chosen direction, so nothing was offset and no
        // animation started.
        return null
    }

    /**
     * Drag releases use 80 ms per square; hint taps call animateSlide directly with 300.
     */
    private fun animateMove(fromIndex: Int, toIndex: Int, distance: Int, xDistance: Float, yDistance: Float, direction: PuzzleSolver.Direction, skipAnimation: Boolean) {
        animateSlide(fromIndex, toIndex, distance, xDistance, yDistance, direction, skipAnimation, 80)
    }

    /**
     * distance 0 snaps the dragged views back to their squares. skipAnimation skips the tween and
     * commits at once. Otherwise the views are tweened the rest of the way and committed when the
     * animator ends.
     */
    private fun animateSlide(fromIndex: Int, toIndex: Int, distance: Int, xDistance: Float, yDistance: Float,
                             direction: PuzzleSolver.Direction, skipAnimation: Boolean, animTimePerSquare: Long) {
        // Input stays off until moveTiles turns it back on, which each of the three branches below
        // reaches.
        this.inputEnabled = false

        val fromSquare = getSquare(fromIndex)

        // Snap back: each view in the chain returns to its own square's origin, then moveTiles
        // with 0 re-enables input.
        if (distance == 0) {
            var i: Int
            if (direction == PuzzleSolver.Direction.RIGHT) {
                i = fromIndex
                while (i <= toIndex) {
                    val sq = getSquare(i)
                    sq.numView!!.x = sq.x
                    sq.numView!!.y = sq.y
                    i++
                }
            } else if (direction == PuzzleSolver.Direction.LEFT) {
                i = fromIndex
                while (i >= toIndex) {
                    val sq = getSquare(i)
                    sq.numView!!.x = sq.x
                    sq.numView!!.y = sq.y
                    i--
                }
            } else if (direction == PuzzleSolver.Direction.DOWN) {
                i = fromIndex
                while (i <= toIndex) {
                    val sq = getSquare(i)
                    sq.numView!!.x = sq.x
                    sq.numView!!.y = sq.y
                    i += this.board.maxCol()
                }
            } else if (direction == PuzzleSolver.Direction.UP) {
                i = fromIndex
                while (i >= toIndex) {
                    val sq = getSquare(i)
                    sq.numView!!.x = sq.x
                    sq.numView!!.y = sq.y
                    i -= this.board.maxCol()
                }
            }
            moveTiles(fromIndex, toIndex, distance, direction)
        } else if (skipAnimation) {
            SoundManager.playSoundIfEnabled(this.activity, SoundType.MOVE)
            moveTiles(fromIndex, toIndex, distance, direction)
        } else {
            val toSquareX: Float
            val toSquareY: Float

            // The target is the cell distance steps from the touched square. The remaining offset
            // is measured from the touched tile's current view position, and every tile in the
            // chain shares it because all were dragged by the same amount.
            val neighborIndex = findNeighborIndex(fromIndex, distance, direction)

            if (direction == PuzzleSolver.Direction.LEFT || direction == PuzzleSolver.Direction.RIGHT) {
                // Example: RIGHT, squareSize 100, square.x 0, view dragged to 60, distance 1; the
                // target x is 100, so toSquareX is 40.
                toSquareX = getSquare(neighborIndex).x - fromSquare.numView!!.x
                toSquareY = 0.0f
            } else {
                toSquareY = getSquare(neighborIndex).y - fromSquare.numView!!.y
                toSquareX = 0.0f
            }

            SoundManager.playSoundIfEnabled(this.activity, SoundType.MOVE)
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            // The duration scales with the remaining fraction of a cell; in the example above 80 *
            // 40 / 100 = 32 ms.
            animator.duration = (animTimePerSquare.toFloat() * ((if (toSquareX == 0.0f) Math.abs(toSquareY) else Math.abs(toSquareX)) / this.squareSize)).toLong()
            // Each frame repositions the whole chain from the animator's value, which runs from 0
            // to 1.
            animator.addUpdateListener { animateStep(fromIndex, direction, toSquareX, xDistance, toSquareY, toIndex, yDistance, animator) }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The board model changes only here, after the last frame, so the views and
                    // the solver switch over together.
                    moveTiles(fromIndex, toIndex, distance, direction)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.start()
        }
    }

    /**
     * Places each chain view at its square's origin plus the dragged offset plus a fraction of the
     * remaining offset. Continuing the RIGHT example, 40 * value + 60 moves the view from 60 to
     * 100 px past its square. For LEFT and UP the dragged offset is subtracted, because xDistance
     * and yDistance arrive as absolute values and toSquareX or toSquareY is negative there.
     * Example for LEFT: square.x 100, view at 40, target 0, so -40 * value - 60 moves the view
     * from 40 to 0.
     */
    private fun animateStep(fromIndex: Int, direction: PuzzleSolver.Direction, toSquareX: Float, xDistance: Float, toSquareY: Float, endIndex: Int, yDistance: Float, anim: ValueAnimator) {
        val value = anim.animatedValue as Float
        var index: Int
        if (direction == PuzzleSolver.Direction.RIGHT) {
            val tempXDistance = toSquareX * value + xDistance
            val tempYDistance = toSquareY * value
            index = fromIndex
            while (index <= endIndex) {
                val square = getSquare(index)
                square.numView!!.x = square.x + tempXDistance
                square.numView!!.y = square.y + tempYDistance
                index++
            }
        } else if (direction == PuzzleSolver.Direction.LEFT) {
            val tempXDistance = toSquareX * value - xDistance
            val tempYDistance = toSquareY * value
            index = fromIndex
            while (index >= endIndex) {
                val square = getSquare(index)
                square.numView!!.x = square.x + tempXDistance
                square.numView!!.y = square.y + tempYDistance
                index--
            }
        } else if (direction == PuzzleSolver.Direction.DOWN) {
            val tempXDistance = toSquareX * value
            val tempYDistance = toSquareY * value + yDistance
            index = fromIndex
            while (index <= endIndex) {
                val square = getSquare(index)
                square.numView!!.x = square.x + tempXDistance
                square.numView!!.y = square.y + tempYDistance
                index += this.board.maxCol()
            }
        } else if (direction == PuzzleSolver.Direction.UP) {
            val tempXDistance = toSquareX * value
            val tempYDistance = toSquareY * value - yDistance
            index = fromIndex
            while (index >= endIndex) {
                val square = getSquare(index)
                square.numView!!.x = square.x + tempXDistance
                square.numView!!.y = square.y + tempYDistance
                index -= this.board.maxCol()
            }
        }
    }

    /**
     * Cell size is the smaller of width and height divided by the column count, so the grid fits
     * both ways; any board type not listed here uses 8.
     */
    private fun computeSquareSize(width: Float, height: Float): Float {
        val factor: Float = when (BoardType.selectedBoard()) {
            BoardType.THREE_X_THREE -> 3f
            BoardType.FOUR_X_FOUR -> 4f
            BoardType.FIVE_X_FIVE -> 5f
            BoardType.SIX_X_SIX -> 6f
            BoardType.SEVEN_X_SEVEN -> 7f
            else -> 8f
        }

        val w = width / factor
        val h = height / factor
        if (w < h) {
            return w
        }
        return h
    }

    /**
     * Builds the cells in row-major order: index r * n + c sits at offset.x + c * sqSize, offset.y
     * + r * sqSize. On 4x4, index 6 is row 1, column 2, at (offset.x + 2s, offset.y + s). The
     * array size follows BoardType.selectedBoard(), not this.board.
     */
    private fun createSquares(offset: Square, sqSize: Float): Array<Square> {
        val ret: Array<Square>

        if (BoardType.selectedBoard() === BoardType.THREE_X_THREE) {
            // The Square(0, 0) fillers only create the array; every slot is overwritten below.
            ret = Array(9) { Square(0.0f, 0.0f) }
            ret[0] = Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x, offset.y + sqSize)

            ret[4] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[5] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[6] = Square(offset.x, offset.y + 2 * sqSize)

            ret[7] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[8] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)
        } else if (BoardType.selectedBoard() === BoardType.FOUR_X_FOUR) {
            ret = Array(16) { Square(0.0f, 0.0f) }
            ret[0] = Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x + 3 * sqSize, offset.y)

            ret[4] = Square(offset.x, offset.y + sqSize)

            ret[5] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[6] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[7] = Square(offset.x + 3 * sqSize, offset.y + sqSize)

            ret[8] = Square(offset.x, offset.y + 2 * sqSize)

            ret[9] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[10] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)

            ret[11] = Square(offset.x + 3 * sqSize, offset.y + 2 * sqSize)

            ret[12] = Square(offset.x, offset.y + 3 * sqSize)

            ret[13] = Square(offset.x + sqSize, offset.y + 3 * sqSize)

            ret[14] = Square(offset.x + 2 * sqSize, offset.y + 3 * sqSize)

            ret[15] = Square(offset.x + 3 * sqSize, offset.y + 3 * sqSize)
        } else if (BoardType.selectedBoard() === BoardType.FIVE_X_FIVE) {
            ret = Array(25) { Square(0.0f, 0.0f) }
            ret[0] = Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x + 3 * sqSize, offset.y)

            ret[4] = Square(offset.x + 4 * sqSize, offset.y)

            ret[5] = Square(offset.x, offset.y + sqSize)

            ret[6] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[7] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[8] = Square(offset.x + 3 * sqSize, offset.y + sqSize)

            ret[9] = Square(offset.x + 4 * sqSize, offset.y + sqSize)

            ret[10] = Square(offset.x, offset.y + 2 * sqSize)

            ret[11] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[12] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)

            ret[13] = Square(offset.x + 3 * sqSize, offset.y + 2 * sqSize)

            ret[14] = Square(offset.x + 4 * sqSize, offset.y + 2 * sqSize)

            ret[15] = Square(offset.x, offset.y + 3 * sqSize)

            ret[16] = Square(offset.x + sqSize, offset.y + 3 * sqSize)

            ret[17] = Square(offset.x + 2 * sqSize, offset.y + 3 * sqSize)

            ret[18] = Square(offset.x + 3 * sqSize, offset.y + 3 * sqSize)

            ret[19] = Square(offset.x + 4 * sqSize, offset.y + 3 * sqSize)

            ret[20] = Square(offset.x, offset.y + 4 * sqSize)

            ret[21] = Square(offset.x + sqSize, offset.y + 4 * sqSize)

            ret[22] = Square(offset.x + 2 * sqSize, offset.y + 4 * sqSize)

            ret[23] = Square(offset.x + 3 * sqSize, offset.y + 4 * sqSize)

            ret[24] = Square(offset.x + 4 * sqSize, offset.y + 4 * sqSize)
        } else if (BoardType.selectedBoard() === BoardType.SIX_X_SIX) {
            ret = Array(36) { Square(0.0f, 0.0f) }
            ret[0] = Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x + 3 * sqSize, offset.y)

            ret[4] = Square(offset.x + 4 * sqSize, offset.y)

            ret[5] = Square(offset.x + 5 * sqSize, offset.y)

            ret[6] = Square(offset.x, offset.y + sqSize)

            ret[7] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[8] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[9] = Square(offset.x + 3 * sqSize, offset.y + sqSize)

            ret[10] = Square(offset.x + 4 * sqSize, offset.y + sqSize)

            ret[11] = Square(offset.x + 5 * sqSize, offset.y + sqSize)

            ret[12] = Square(offset.x, offset.y + 2 * sqSize)

            ret[13] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[14] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)

            ret[15] = Square(offset.x + 3 * sqSize, offset.y + 2 * sqSize)

            ret[16] = Square(offset.x + 4 * sqSize, offset.y + 2 * sqSize)

            ret[17] = Square(offset.x + 5 * sqSize, offset.y + 2 * sqSize)

            ret[18] = Square(offset.x, offset.y + 3 * sqSize)

            ret[19] = Square(offset.x + sqSize, offset.y + 3 * sqSize)

            ret[20] = Square(offset.x + 2 * sqSize, offset.y + 3 * sqSize)

            ret[21] = Square(offset.x + 3 * sqSize, offset.y + 3 * sqSize)

            ret[22] = Square(offset.x + 4 * sqSize, offset.y + 3 * sqSize)

            ret[23] = Square(offset.x + 5 * sqSize, offset.y + 3 * sqSize)

            ret[24] = Square(offset.x, offset.y + 4 * sqSize)

            ret[25] = Square(offset.x + sqSize, offset.y + 4 * sqSize)

            ret[26] = Square(offset.x + 2 * sqSize, offset.y + 4 * sqSize)

            ret[27] = Square(offset.x + 3 * sqSize, offset.y + 4 * sqSize)

            ret[28] = Square(offset.x + 4 * sqSize, offset.y + 4 * sqSize)

            ret[29] = Square(offset.x + 5 * sqSize, offset.y + 4 * sqSize)

            ret[30] = Square(offset.x, offset.y + 5 * sqSize)

            ret[31] = Square(offset.x + sqSize, offset.y + 5 * sqSize)

            ret[32] = Square(offset.x + 2 * sqSize, offset.y + 5 * sqSize)

            ret[33] = Square(offset.x + 3 * sqSize, offset.y + 5 * sqSize)

            ret[34] = Square(offset.x + 4 * sqSize, offset.y + 5 * sqSize)

            ret[35] = Square(offset.x + 5 * sqSize, offset.y + 5 * sqSize)
        } else if (BoardType.selectedBoard() === BoardType.SEVEN_X_SEVEN) {
            ret = Array(49) { Square(0.0f, 0.0f) }
            ret[0] = Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x + 3 * sqSize, offset.y)

            ret[4] = Square(offset.x + 4 * sqSize, offset.y)

            ret[5] = Square(offset.x + 5 * sqSize, offset.y)

            ret[6] = Square(offset.x + 6 * sqSize, offset.y)

            ret[7] = Square(offset.x, offset.y + sqSize)

            ret[8] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[9] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[10] = Square(offset.x + 3 * sqSize, offset.y + sqSize)

            ret[11] = Square(offset.x + 4 * sqSize, offset.y + sqSize)

            ret[12] = Square(offset.x + 5 * sqSize, offset.y + sqSize)

            ret[13] = Square(offset.x + 6 * sqSize, offset.y + sqSize)

            ret[14] = Square(offset.x, offset.y + 2 * sqSize)

            ret[15] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[16] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)

            ret[17] = Square(offset.x + 3 * sqSize, offset.y + 2 * sqSize)

            ret[18] = Square(offset.x + 4 * sqSize, offset.y + 2 * sqSize)

            ret[19] = Square(offset.x + 5 * sqSize, offset.y + 2 * sqSize)

            ret[20] = Square(offset.x + 6 * sqSize, offset.y + 2 * sqSize)

            ret[21] = Square(offset.x, offset.y + 3 * sqSize)

            ret[22] = Square(offset.x + sqSize, offset.y + 3 * sqSize)

            ret[23] = Square(offset.x + 2 * sqSize, offset.y + 3 * sqSize)

            ret[24] = Square(offset.x + 3 * sqSize, offset.y + 3 * sqSize)

            ret[25] = Square(offset.x + 4 * sqSize, offset.y + 3 * sqSize)

            ret[26] = Square(offset.x + 5 * sqSize, offset.y + 3 * sqSize)

            ret[27] = Square(offset.x + 6 * sqSize, offset.y + 3 * sqSize)

            ret[28] = Square(offset.x, offset.y + 4 * sqSize)

            ret[29] = Square(offset.x + sqSize, offset.y + 4 * sqSize)

            ret[30] = Square(offset.x + 2 * sqSize, offset.y + 4 * sqSize)

            ret[31] = Square(offset.x + 3 * sqSize, offset.y + 4 * sqSize)

            ret[32] = Square(offset.x + 4 * sqSize, offset.y + 4 * sqSize)

            ret[33] = Square(offset.x + 5 * sqSize, offset.y + 4 * sqSize)

            ret[34] = Square(offset.x + 6 * sqSize, offset.y + 4 * sqSize)

            ret[35] = Square(offset.x, offset.y + 5 * sqSize)

            ret[36] = Square(offset.x + sqSize, offset.y + 5 * sqSize)

            ret[37] = Square(offset.x + 2 * sqSize, offset.y + 5 * sqSize)

            ret[38] = Square(offset.x + 3 * sqSize, offset.y + 5 * sqSize)

            ret[39] = Square(offset.x + 4 * sqSize, offset.y + 5 * sqSize)

            ret[40] = Square(offset.x + 5 * sqSize, offset.y + 5 * sqSize)

            ret[41] = Square(offset.x + 6 * sqSize, offset.y + 5 * sqSize)

            ret[42] = Square(offset.x, offset.y + 6 * sqSize)

            ret[43] = Square(offset.x + sqSize, offset.y + 6 * sqSize)

            ret[44] = Square(offset.x + 2 * sqSize, offset.y + 6 * sqSize)

            ret[45] = Square(offset.x + 3 * sqSize, offset.y + 6 * sqSize)

            ret[46] = Square(offset.x + 4 * sqSize, offset.y + 6 * sqSize)

            ret[47] = Square(offset.x + 5 * sqSize, offset.y + 6 * sqSize)

            ret[48] = Square(offset.x + 6 * sqSize, offset.y + 6 * sqSize)
        } else {
            // Any other selected board gets an 8x8 grid of 64 cells.
            ret = Array(64) { Square(0.0f, 0.0f) }
            ret[0] =  Square(offset.x, offset.y)

            ret[1] = Square(offset.x + sqSize, offset.y)

            ret[2] = Square(offset.x + 2 * sqSize, offset.y)

            ret[3] = Square(offset.x + 3 * sqSize, offset.y)

            ret[4] = Square(offset.x + 4 * sqSize, offset.y)

            ret[5] = Square(offset.x + 5 * sqSize, offset.y)

            ret[6] = Square(offset.x + 6 * sqSize, offset.y)

            ret[7] = Square(offset.x + 7 * sqSize, offset.y)

            ret[8] = Square(offset.x, offset.y + sqSize)

            ret[9] = Square(offset.x + sqSize, offset.y + sqSize)

            ret[10] = Square(offset.x + 2 * sqSize, offset.y + sqSize)

            ret[11] = Square(offset.x + 3 * sqSize, offset.y + sqSize)

            ret[12] = Square(offset.x + 4 * sqSize, offset.y + sqSize)

            ret[13] = Square(offset.x + 5 * sqSize, offset.y + sqSize)

            ret[14] = Square(offset.x + 6 * sqSize, offset.y + sqSize)

            ret[15] = Square(offset.x + 7 * sqSize, offset.y + sqSize)

            ret[16] = Square(offset.x, offset.y + 2 * sqSize)

            ret[17] = Square(offset.x + sqSize, offset.y + 2 * sqSize)

            ret[18] = Square(offset.x + 2 * sqSize, offset.y + 2 * sqSize)

            ret[19] = Square(offset.x + 3 * sqSize, offset.y + 2 * sqSize)

            ret[20] = Square(offset.x + 4 * sqSize, offset.y + 2 * sqSize)

            ret[21] = Square(offset.x + 5 * sqSize, offset.y + 2 * sqSize)

            ret[22] = Square(offset.x + 6 * sqSize, offset.y + 2 * sqSize)

            ret[23] = Square(offset.x + 7 * sqSize, offset.y + 2 * sqSize)

            ret[24] = Square(offset.x, offset.y + 3 * sqSize)

            ret[25] = Square(offset.x + sqSize, offset.y + 3 * sqSize)

            ret[26] = Square(offset.x + 2 * sqSize, offset.y + 3 * sqSize)

            ret[27] = Square(offset.x + 3 * sqSize, offset.y + 3 * sqSize)

            ret[28] = Square(offset.x + 4 * sqSize, offset.y + 3 * sqSize)

            ret[29] = Square(offset.x + 5 * sqSize, offset.y + 3 * sqSize)

            ret[30] = Square(offset.x + 6 * sqSize, offset.y + 3 * sqSize)

            ret[31] = Square(offset.x + 7 * sqSize, offset.y + 3 * sqSize)

            ret[32] = Square(offset.x, offset.y + 4 * sqSize)

            ret[33] = Square(offset.x + sqSize, offset.y + 4 * sqSize)

            ret[34] = Square(offset.x + 2 * sqSize, offset.y + 4 * sqSize)

            ret[35] = Square(offset.x + 3 * sqSize, offset.y + 4 * sqSize)

            ret[36] = Square(offset.x + 4 * sqSize, offset.y + 4 * sqSize)

            ret[37] = Square(offset.x + 5 * sqSize, offset.y + 4 * sqSize)

            ret[38] = Square(offset.x + 6 * sqSize, offset.y + 4 * sqSize)

            ret[39] = Square(offset.x + 7 * sqSize, offset.y + 4 * sqSize)

            ret[40] = Square(offset.x, offset.y + 5 * sqSize)

            ret[41] = Square(offset.x + sqSize, offset.y + 5 * sqSize)

            ret[42] = Square(offset.x + 2 * sqSize, offset.y + 5 * sqSize)

            ret[43] = Square(offset.x + 3 * sqSize, offset.y + 5 * sqSize)

            ret[44] = Square(offset.x + 4 * sqSize, offset.y + 5 * sqSize)

            ret[45] = Square(offset.x + 5 * sqSize, offset.y + 5 * sqSize)

            ret[46] = Square(offset.x + 6 * sqSize, offset.y + 5 * sqSize)

            ret[47] = Square(offset.x + 7 * sqSize, offset.y + 5 * sqSize)

            ret[48] =  Square(offset.x, offset.y + 6 * sqSize)

            ret[49] = Square(offset.x + sqSize, offset.y + 6 * sqSize)

            ret[50] =  Square(offset.x + 2 * sqSize, offset.y + 6 * sqSize)

            ret[51] = Square(offset.x + 3 * sqSize, offset.y + 6 * sqSize)

            ret[52] = Square(offset.x + 4 * sqSize, offset.y + 6 * sqSize)

            ret[53] = Square(offset.x + 5 * sqSize, offset.y + 6 * sqSize)

            ret[54] = Square(offset.x + 6 * sqSize, offset.y + 6 * sqSize)

            ret[55] = Square(offset.x + 7 * sqSize, offset.y + 6 * sqSize)

            ret[56] = Square(offset.x, offset.y + 7 * sqSize)

            ret[57] = Square(offset.x + sqSize, offset.y + 7 * sqSize)

            ret[58] = Square(offset.x + 2 * sqSize, offset.y + 7 * sqSize)

            ret[59] = Square(offset.x + 3 * sqSize, offset.y + 7 * sqSize)

            ret[60] = Square(offset.x + 4 * sqSize, offset.y + 7 * sqSize)

            ret[61] = Square(offset.x + 5 * sqSize, offset.y + 7 * sqSize)

            ret[62] = Square(offset.x + 6 * sqSize, offset.y + 7 * sqSize)

            ret[63] = Square(offset.x + 7 * sqSize, offset.y + 7 * sqSize)
        }
        return ret
    }

    /**
     * Walks from index in direction past tiles to the first empty cell, counts the run of empty
     * cells there, and returns Pair(count, index of the last tile before that run). Example: a 4x4
     * row holding 5, 7, 0, 0 at indices 4 to 7, RIGHT from 4: cells 4 and 5 hold tiles, 6 is empty
     * so the end is 5, and cells 6 and 7 count 2, giving (2, 5). With no empty cell ahead the
     * count stays 0 and the second value is just where the walk stopped.
     */
    private fun findSlideRange(direction: PuzzleSolver.Direction,
            index: Int): Pair<Int, Int> {
        var steps = 0
        var endSquareIndex = index
        var i : Int
        if (direction == PuzzleSolver.Direction.RIGHT) {
            i = index
            // steps == 0 ends the outer walk as soon as one empty run has been counted.
            while (steps == 0 && this.board.inBounds(i) && this.board.sameRow(index, i)) {
                if (getSquare(i).num == 0) {
                    endSquareIndex = i - 1
                    while (board.inBounds(i) && this.board.sameRow(index, i) && getSquare(i).num == 0) {
                        steps++
                        i++
                    }
                    // i is reset to the end of the chain, which becomes the second value returned.
                    i = endSquareIndex
                } else {
                    i++
                }
            }
        } else if (direction == PuzzleSolver.Direction.LEFT) {
            i = index
            while (steps == 0  && this.board.inBounds(i) && this.board.sameRow(index, i)) {
                if (getSquare(i).num == 0) {
                    // For LEFT the end of the chain is the cell just right of the first empty one.
                    endSquareIndex = i + 1
                    while (this.board.inBounds(i) && this.board.sameRow(index, i) && getSquare(i).num == 0) {
                        steps++
                        i--
                    }
                    i = endSquareIndex
                } else {
                    i--
                }
            }
        } else if (direction == PuzzleSolver.Direction.DOWN) {
            i = index
            while (steps == 0  && this.board.inBounds(i) && this.board.sameCol(index, i)) {
                if (getSquare(i).num == 0) {
                    // For DOWN the end of the chain is the cell one row above the first empty one.
                    endSquareIndex = i - this.board.maxCol()
                    while (this.board.inBounds(i) && this.board.sameCol(index, i) && getSquare(i).num == 0) {
                        steps++
                        i += this.board.maxCol()
                    }
                    i = endSquareIndex
                } else {
                    i += this.board.maxCol()
                }
            }
        } else {
            i = index
            while (steps == 0  && this.board.inBounds(i) && this.board.sameCol(index, i)) {
                if (getSquare(i).num == 0) {
                    // For UP the end of the chain is the cell one row below the first empty one.
                    endSquareIndex = this.board.maxCol() + i
                    while (this.board.inBounds(i) && this.board.sameCol(index, i) && getSquare(i).num == 0) {
                        steps++
                        i -= this.board.maxCol()
                    }
                    i = endSquareIndex
                } else {
                    i -= this.board.maxCol()
                }
            }
        }
        return Pair(steps, i)
    }

    /**
     * Solves from the solver's current state on the background executor; onHintsLoaded then runs
     * on the main executor.
     */
    public override fun resumeHints() {
        AppExecutors.backgroundExecutor.execute {
            this.loadHints()
        }
    }

    private fun loadHints() {
        // busy blocks touch lookups while solve runs; hintIndex restarts at the first move of the
        // new solution.
        busy = true
        hintMoves = solver!!.solve()
        hintIndex = 0

        // View changes and the activity callback go back to the main executor.
        AppExecutors.mainExecutor.execute { this.onHintsLoaded() }
    }

    /**
     * hintEnabled is switched on only for a non-empty solution; the activity is told the result of
     * the same test either way.
     */
    private fun onHintsLoaded() {
        busy = false

        if (hintMoves != null && hintMoves!!.size > 0) {
            this.hintEnabled = true
        }
        (activity as GamePlayActivity).onHintsReady(hintMoves != null && hintMoves!!.size > 0)
    }

    // A tile resting on its home square gets the highlighted drawable
    private fun getBlockDrawable(square: Square, number: Int): Int {
        // The default covers numbers outside 1 to 63, and 63 when it is not on its home square.
        var resId = R.drawable.block_tile63
        when (number) {
            // The home square of number n is squares[n - 1], compared against the Square the view
            // is being built for.
            1 -> resId = if (square == squares!![0]) R.drawable.block_tile_p1 else R.drawable.block_tile1
            2 -> resId = if (square == squares!![1]) R.drawable.block_tile_p2 else R.drawable.block_tile2
            3 -> resId = if (square == squares!![2]) R.drawable.block_tile_p3 else R.drawable.block_tile3
            4 -> resId = if (square == squares!![3]) R.drawable.block_tile_p4 else R.drawable.block_tile4
            5 -> resId = if (square == squares!![4]) R.drawable.block_tile_p5 else R.drawable.block_tile5
            6 -> resId = if (square == squares!![5]) R.drawable.block_tile_p6 else R.drawable.block_tile6
            7 -> resId = if (square == squares!![6]) R.drawable.block_tile_p7 else R.drawable.block_tile7
            8 -> resId = if (square == squares!![7]) R.drawable.block_tile_p8 else R.drawable.block_tile8
            9 -> resId = if (square == squares!![8]) R.drawable.block_tile_p9 else R.drawable.block_tile9
            10 -> resId = if (square == squares!![9]) R.drawable.block_tile_p10 else R.drawable.block_tile10
            11 -> resId = if (square == squares!![10]) R.drawable.block_tile_p11 else R.drawable.block_tile11
            12 -> resId = if (square == squares!![11]) R.drawable.block_tile_p12 else R.drawable.block_tile12
            13 -> resId = if (square == squares!![12]) R.drawable.block_tile_p13 else R.drawable.block_tile13
            14 -> resId = if (square == squares!![13]) R.drawable.block_tile_p14 else R.drawable.block_tile14
            15 -> resId = if (square == squares!![14]) R.drawable.block_tile_p15 else R.drawable.block_tile15
            16 -> resId = if (square == squares!![15]) R.drawable.block_tile_p16 else R.drawable.block_tile16
            17 -> resId = if (square == squares!![16]) R.drawable.block_tile_p17 else R.drawable.block_tile17
            18 -> resId = if (square == squares!![17]) R.drawable.block_tile_p18 else R.drawable.block_tile18
            19 -> resId = if (square == squares!![18]) R.drawable.block_tile_p19 else R.drawable.block_tile19
            20 -> resId = if (square == squares!![19]) R.drawable.block_tile_p20 else R.drawable.block_tile20
            21 -> resId = if (square == squares!![20]) R.drawable.block_tile_p21 else R.drawable.block_tile21
            22 -> resId = if (square == squares!![21]) R.drawable.block_tile_p22 else R.drawable.block_tile22
            23 -> resId = if (square == squares!![22]) R.drawable.block_tile_p23 else R.drawable.block_tile23
            24 -> resId = if (square == squares!![23]) R.drawable.block_tile_p24 else R.drawable.block_tile24
            25 -> resId = if (square == squares!![24]) R.drawable.block_tile_p25 else R.drawable.block_tile25
            26 -> resId = if (square == squares!![25]) R.drawable.block_tile_p26 else R.drawable.block_tile26
            27 -> resId = if (square == squares!![26]) R.drawable.block_tile_p27 else R.drawable.block_tile27
            28 -> resId = if (square == squares!![27]) R.drawable.block_tile_p28 else R.drawable.block_tile28
            29 -> resId = if (square == squares!![28]) R.drawable.block_tile_p29 else R.drawable.block_tile29
            30 -> resId = if (square == squares!![29]) R.drawable.block_tile_p30 else R.drawable.block_tile30
            31 -> resId = if (square == squares!![30]) R.drawable.block_tile_p31 else R.drawable.block_tile31
            32 -> resId = if (square == squares!![31]) R.drawable.block_tile_p32 else R.drawable.block_tile32
            33 -> resId = if (square == squares!![32]) R.drawable.block_tile_p33 else R.drawable.block_tile33
            34 -> resId = if (square == squares!![33]) R.drawable.block_tile_p34 else R.drawable.block_tile34
            35 -> resId = if (square == squares!![34]) R.drawable.block_tile_p35 else R.drawable.block_tile35
            36 -> resId = if (square == squares!![35]) R.drawable.block_tile_p36 else R.drawable.block_tile36
            37 -> resId = if (square == squares!![36]) R.drawable.block_tile_p37 else R.drawable.block_tile37
            38 -> resId = if (square == squares!![37]) R.drawable.block_tile_p38 else R.drawable.block_tile38
            39 -> resId = if (square == squares!![38]) R.drawable.block_tile_p39 else R.drawable.block_tile39
            40 -> resId = if (square == squares!![39]) R.drawable.block_tile_p40 else R.drawable.block_tile40
            41 -> resId = if (square == squares!![40]) R.drawable.block_tile_p41 else R.drawable.block_tile41
            42 -> resId = if (square == squares!![41]) R.drawable.block_tile_p42 else R.drawable.block_tile42
            43 -> resId = if (square == squares!![42]) R.drawable.block_tile_p43 else R.drawable.block_tile43
            44 -> resId = if (square == squares!![43]) R.drawable.block_tile_p44 else R.drawable.block_tile44
            45 -> resId = if (square == squares!![44]) R.drawable.block_tile_p45 else R.drawable.block_tile45
            46 -> resId = if (square == squares!![45]) R.drawable.block_tile_p46 else R.drawable.block_tile46
            47 -> resId = if (square == squares!![46]) R.drawable.block_tile_p47 else R.drawable.block_tile47
            48 -> resId = if (square == squares!![47]) R.drawable.block_tile_p48 else R.drawable.block_tile48
            49 -> resId = if (square == squares!![48]) R.drawable.block_tile_p49 else R.drawable.block_tile49
            50 -> resId = if (square == squares!![49]) R.drawable.block_tile_p50 else R.drawable.block_tile50
            51 -> resId = if (square == squares!![50]) R.drawable.block_tile_p51 else R.drawable.block_tile51
            52 -> resId = if (square == squares!![51]) R.drawable.block_tile_p52 else R.drawable.block_tile52
            53 -> resId = if (square == squares!![52]) R.drawable.block_tile_p53 else R.drawable.block_tile53
            54 -> resId = if (square == squares!![53]) R.drawable.block_tile_p54 else R.drawable.block_tile54
            55 -> resId = if (square == squares!![54]) R.drawable.block_tile_p55 else R.drawable.block_tile55
            56 -> resId = if (square == squares!![55]) R.drawable.block_tile_p56 else R.drawable.block_tile56
            57 -> resId = if (square == squares!![56]) R.drawable.block_tile_p57 else R.drawable.block_tile57
            58 -> resId = if (square == squares!![57]) R.drawable.block_tile_p58 else R.drawable.block_tile58
            59 -> resId = if (square == squares!![58]) R.drawable.block_tile_p59 else R.drawable.block_tile59
            60 -> resId = if (square == squares!![59]) R.drawable.block_tile_p60 else R.drawable.block_tile60
            61 -> resId = if (square == squares!![60]) R.drawable.block_tile_p61 else R.drawable.block_tile61
            62 -> resId = if (square == squares!![61]) R.drawable.block_tile_p62 else R.drawable.block_tile62
            63 -> if (square == squares!![62]) {
                resId = R.drawable.block_tile_p63
            }
        }
        return resId
    }

    /**
     * Reflects result, which only moveTiles sets to WON.
     */
    override val boardState: GameResult get() {
        return result
    }

    /**
     * Called for a finished game: passes elapsedTime to saveBestTime, counts the win, and clears
     * the saved paused game by storing null.
     */
    override fun saveProgress(context: Context, elapsedTime: Long) {
        BoardType.selectedBoard().saveBestTime(elapsedTime)
        BoardType.selectedBoard().increaseWinCount()
        PrefDao.savePausedGame(context, null)
    }

    override fun isLoadingHints(): Boolean {
        return busy
    }

    /**
     * A game is saved only when the screen is being left (pop) and is still unfinished; a won game
     * was already cleared by saveProgress.
     */
    override fun pauseGame(ctx: Context, pop: Boolean, elapsedTime: Long) {
        if (pop && this.result == GameResult.IN_PROCESS) {
            // The snapshot holds the board, the level and the solver's current state, with the
            // elapsed time passed in rather than the stored one.
            val pausedGame = PausedGame(
                this.board,
                this.difficulty,
                solver!!.getState(),
                elapsedTime
            )
            // Stored through PrefDao; saveProgress later clears the same slot with null.
            PrefDao.savePausedGame(ctx, pausedGame)
        }
    }

    /**
     * Drops hint mode and the loaded solution; the tiles, the solver and result stay as they are.
     */
    override fun reset() {
        this.removeHintView()
        this.hintEnabled = false
        this.hintIndex = 0
        this.hintMoves = null
    }

    override val storedElapsedMillis: Long get() {
        return this.elapsedTime
    }

    /**
     * Looked up per board and difficulty from this.board.
     */
    override val bestTime: Long get() {
        return this.board.bestTime(this.difficulty)
    }

    /**
     * Changes only this field; the grid, the solver and BoardType.selectedBoard() set up in init
     * stay as they were.
     */
    fun setBoardType(boardType: BoardType) {
        this.board = boardType
    }

    /**
     * The same flag that the slide code clears and sets around each move.
     */
    fun setInputEnabled(enabled: Boolean) {
        this.inputEnabled = enabled
    }

    fun setDifficulty(difficulty: DifficultyLevel) {
        this.difficulty = difficulty
    }

    /**
     * The same flag that loadHints and onHintsLoaded write around a solve.
     */
    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun setHintEnabled(enabled: Boolean) {
        this.hintEnabled = enabled
    }

    /**
     * Only changes the value that storedElapsedMillis returns.
     */
    fun setElapsedTime(elapsedTime: Long) {
        this.elapsedTime = elapsedTime
    }

    override val boardType: BoardType get() {
        return board
    }

    /**
     * A constant that does not depend on time or moves.
     */
    override val starCount: Int get() {
        return 3
    }

    override val difficultyLevel: DifficultyLevel get() {
        return this.difficulty
    }

    override val isHintEnabled: Boolean get() {
        return hintEnabled
    }

    override fun isInputEnabled(): Boolean {
        return inputEnabled
    }

    /**
     * Returns the cell at index. An index out of range first pushes an ErrorLog with
     * initialNumbers, the current number on every square and the hint moves to the Firebase logs
     * path; the array access after it then throws.
     */
    fun getSquare(index: Int): Square {
        if(index >= squares!!.size || index < 0){
            val list = ArrayList<Int>()
            for(i in squares!!.indices){
                val square = squares!![i]
                list.add(square.num)
            }
            // push() creates a new child key under logs for each report.
            val myRef = FirebaseDatabase.getInstance().getReference("logs").push()
            val log = ErrorLog(this.initialNumbers, list, this.hintMoves)
            myRef.setValue(log)
        }
        return squares!![index]
    }
}
