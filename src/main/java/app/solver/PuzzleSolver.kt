/*
 * Generates a shuffled, solvable sliding-tile board and computes a list of moves that solves it by
 * placing tiles one at a time. Either createInitialState or the PausedGame constructor must run
 * before solve, because they set initialState, and recordMove uses its size as the board bound.
 * Every solver step goes through recordMove, which skips out-of-range moves, cancels a move that
 * reverses the previous one, and applies the move through applyMove, so board and
 * blankRow/blankCol change as moves are recorded. solve places every row except the last two with
 * moveTileTo, fills the last two rows column by column with fixed rotations, and finishes the
 * final 2x2 block; it then restores the board from a saved copy, so only the returned list carries
 * the solution. Tiles are 0-based internally (tile k belongs on square k, read row-major), and
 * initialState shifts them to 1-based with 0 for the blank.
 */
package app.solver

import app.util.ErrorLogger
import com.selrivio.puzzle.numpuz.model.Move
import com.selrivio.puzzle.numpuz.model.PausedGame
import kotlin.math.floor

/**
 * emptyValue is both the number that marks the blank and the index of the blank's home square;
 * squares 0..emptyValue hold the tiles being shuffled and solved.
 */
class PuzzleSolver(private val rows: Int, private val cols: Int, private val emptyValue: Int) {
    private var board = IntArray(rows * 3 * cols)

    /**
     * Must match the square holding emptyValue; applyMove keeps the two in step on every recorded
     * move.
     */
    private var blankRow = 0
    private var blankCol = 0
    private var moves = ArrayList<Move>()
    /**
     * 1-based tile values with 0 for the blank; its size is also the exclusive upper bound on
     * square indices that recordMove accepts.
     */
    private lateinit var initialState: ArrayList<Int>
    private var fromPausedGame = false

    /**
     * rows and cols both come from maxCol, so this board is square; the board and blank position
     * are taken as saved, and fromPausedGame makes createInitialState rebuild from them instead of
     * shuffling.
     */
    constructor(pausedGame: PausedGame) : this(pausedGame.boardType.maxCol(), pausedGame.boardType.maxCol(), pausedGame.boardType.maxNum(pausedGame.difficultyLevel)) {
        this.initialState = pausedGame.aiData.initialState
        this.board = pausedGame.aiData.currentState
        this.blankCol = pausedGame.aiData.blankCol
        this.blankRow = pausedGame.aiData.blankRow
        this.fromPausedGame = true
    }

    /**
     * Expects exactly two -1 entries in squares 0..emptyValue and a current blankRow/blankCol; the
     * first -1 becomes emptyValue-1 and the second becomes emptyValue-2.
     */
    private fun ensureSolvable() {
        // fill the two placeholder tiles; if the board is not solvable,
        // swap those two tiles (neither is the empty tile)
        var swapA = -1
        var swapB = -1
        var inversions = 0

        for (i in 0..emptyValue) {
            if (board[i] == -1) {
                if (swapA >= 0) {
                    board[i] = emptyValue - 2
                    swapB = i
                    break
                }
                board[i] = emptyValue - 1
                swapA = i
            }
        }
        // Counts inversions over every square including the blank, whose value emptyValue is the
        // largest; a position is reachable when this count plus the blank's distance from the
        // bottom-right corner is even. Example: 5 inversions with the blank at (1,1) on 3x3 gives
        // 5+2=7, which is odd, so the two tiles are swapped.
        for (i in 1..emptyValue) {
            for (j in 0 until i) {
                if (board[j] > board[i]) {
                    inversions++
                }
            }
        }

        val disOfEmptyTile = (cols - 1 - blankCol) + (rows - 1 - blankRow)
        // Swapping two non-blank tiles changes the inversion count by an odd number without moving
        // the blank, so an odd total becomes even.
        if ((((inversions + disOfEmptyTile) and 1)) == 1) {
            board[swapA] = emptyValue - 2
            board[swapB] = emptyValue - 1
        }
    }

    /**
     * Slides the blank around the target so the target steps left or right to col, then up or down
     * to row. Each step is recorded at once, so the loop conditions always read the updated
     * blankRow/blankCol. A Move(from, to, dir) slides the tile at from into the blank at to.
     */
    private fun moveTileTo(tile: Int, row: Int, col: Int) {
        // find the tile's row and column
        var tilePos = -1
        var y = 0
        var x = 0
        // Row-major scan; break@out leaves x and y at the tile's column and row.
        out@ while (y < rows) {
            x = 0
            while (x < cols) {
                tilePos++
                if (board[tilePos] == tile) {
                    break@out
                }
                x++
            }
            y++
        }

        // keep the blank out of the target row before moving the tile right
        if (x < col) {
            // An UP move pulls up the tile below, which moves the blank down one row, off the
            // target row.
            if (blankRow == row) {
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
            }
        }
        // move target tile left until it reaches col
        while (x > col) {
            // if in same row, move around
            if (blankRow == y && blankCol > x) {
                // With the blank right of the target in its row, walking the blank left would push
                // the target, so it first steps one row off: up if this is the last row, down
                // otherwise.
                if (y == rows - 1) {
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                } else {
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
            }

            // move blank to left of target
            while (blankCol >= x) {
                // The horizontal walk happens in the blank's current row; the vertical walk then
                // brings it to (y, x-1), next to the target.
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            }
            while (blankCol < x - 1) {
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            }
            while (blankRow < y) {
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
            }
            while (blankRow > y) {
                recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            }
            // move target tile left
            recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            x--
        }
        // move target tile right until it reaches col
        while (x < col) {
            // if in same row, move around
            if (blankRow == y && blankCol < x) {
                // Mirror of the left case: the blank leaves the row before walking past the
                // target.
                if (y == rows - 1) {
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                } else {
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
            }

            // move blank to right of target
            while (blankCol <= x) {
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            }
            while (blankCol > x + 1) {
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            }
            while (blankRow < y) {
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
            }
            while (blankRow > y) {
                recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            }
            // move target tile right
            recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            x++
        }
        // move target tile up until it reaches row
        while (y > row) {
            // Target two or more rows below its row: park the blank directly above it and pull it
            // up one row.
            if (row < y - 1) {
                // bring the blank into the row above the target,
                // going around the target's column
                while (blankRow < y - 1) {
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
                // The blank is about to climb to row y-1, and climbing through column x would push
                // the target down, so it sidesteps first. If the blank was already at (y-1, x),
                // this step and the return below cancel in recordMove.
                if (blankCol == x) {
                    if (x == cols - 1) {
                        recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                    } else {
                        recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    }
                }
                while (blankRow > y - 1) {
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                }

                // move empty tile left or right to get to x
                while (blankCol < x) {
                    recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                }
                while (blankCol > x) {
                    recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                }
                // move target up
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                y--
            } else if (x != cols - 1) {
                // target is one row below its row, not in the last column
                // move blank out of the target's row
                if (blankRow == y) {
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
                // move blank to col + 1
                while (blankCol < x + 1) {
                    recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                }
                while (blankCol > x + 1) {
                    recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                }

                while (blankRow > y - 1) {
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                }
                while (blankRow < y - 1) {
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
                // move target up
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                y--
            } else {
                // in last column: if the blank is above in the same column, just slide down
                if (blankRow < y && blankCol == x) {
                    while (blankRow < y) {
                        recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                    }
                    y--
                } else {
                    // Blank is parked under the target, then the 11-move cycle runs. Traced: the
                    // target ends at (y-1, x), the tile at (y-1, x-1) is back in place, the old
                    // (y-1, x) tile ends at (y+1, x-1), and the blank ends at (y, x). This needs a
                    // row below the target and a column to its left.
                    while (blankRow > y + 1) {
                        recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                    }
                    while (blankRow < y + 1) {
                        recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                    }
                    while (blankCol < x) {
                        recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    }
                    while (blankCol > x) {
                        recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                    }

                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                    recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                    recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                    recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                    recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                    recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                    y--
                }
            }
        }
        // move target tile down until it reaches row
        while (y < row) {
            // A blank above the target in its column would push it up while descending to row y+1,
            // so it sidesteps first.
            if (blankCol == x) {
                if (blankRow < y) {
                    // move right or left
                    if (x == cols - 1) {
                        recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                    } else {
                        recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    }
                }
            }
            while (blankRow > y + 1) {
                recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            }
            while (blankRow < y + 1) {
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
            }
            while (blankCol < x) {
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            }
            while (blankCol > x) {
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            }
            // The tile above the blank is the target, so it slides down one row.
            recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            y++
        }
    }

    /**
     * Ignores any move whose squares fall outside 0 until initialState.size, which is emptyValue+1
     * for a generated board and rows*cols for a restored one.
     */
    private fun recordMove(move: Move) {
        if ((move.fromSquare < 0) || (move.toSquare < 0)) {
            return
        }
        if (move.fromSquare >= initialState.size || move.toSquare >= initialState.size) {
            return
        }
        val lastMove = if (moves.size > 0) moves[moves.size - 1] else null

        // a move that undoes the previous one cancels it out
        if (lastMove != null && lastMove.fromSquare == move.toSquare && lastMove.toSquare == move.fromSquare) {
            moves.removeLast()
        } else {
            moves.add(move)
        }

        // Applied even when cancelled, so the tile really returns and the board stays in step with
        // the list.
        applyMove(move)
    }

    /**
     * Passes the board array itself, so later moves on this solver show up in the returned state.
     * Its four fields are the ones the PausedGame constructor reads back from aiData.
     */
    fun getState(): SolverState {
        return SolverState(initialState, board, blankRow, blankCol)
    }

    /**
     * Returns the puzzle as 1-based tiles with 0 for the blank, either rebuilt from a resumed
     * board or freshly shuffled and made solvable.
     */
    fun createInitialState(): ArrayList<Int> {
        if (fromPausedGame) {
            val initialState = ArrayList<Int>()
            val boardSize = rows * cols

            // Example: with emptyValue 8, internal board [0, 8, 1, ...] becomes [1, 0, 2, ...].
            for (i in 0 until boardSize) {
                val tileValue = board[i] + 1
                if (tileValue >= emptyValue + 1) {
                    initialState.add(0)  // for empty squares
                } else {
                    initialState.add(tileValue)
                }
            }
            return initialState
        } else {
            var i: Int

            // temp holds 0..emptyValue, with emptyValue-1 and emptyValue-2 replaced by -1 so that
            // ensureSolvable can choose their order.
            var n = emptyValue + 1
            val temp = IntArray(n)
            for (i in 0..emptyValue) {
                temp[i] = i
            }
            temp[emptyValue - 1] = -1
            temp[emptyValue - 2] = -1
            run {
                var slot = 0
                outer@ for (row in 0 until rows) {
                    for (col in 0 until cols) {
                        // Draws one of the first n entries, moves the last entry into its place,
                        // and shrinks n, so each value is drawn once. Example: n=9 and i=3 puts
                        // temp[3] on the board, then temp[3]=temp[8] and n becomes 8.
                        i = floor(Math.random() * n).toInt()
                        board[slot] = temp[i]
                        if (temp[i] == emptyValue) {
                            blankCol = col
                            blankRow = row
                        }
                        temp[i] = temp[n - 1]
                        slot++
                        n--
                        if (n == 0) {
                            break@outer
                        }
                    }
                }
            }
            // Uses the blank position recorded during the draw.
            ensureSolvable()
            for (i in emptyValue + 1 until cols * rows) {
                board[i] = emptyValue    // for empty squares
            }

            var blankSquare = blankRow * cols + blankCol
            // Each step swaps the blank with a neighbour, which is a legal slide, so the
            // solvability set by ensureSolvable holds. The blank goes to column 0 (when not in the
            // last row), then down to the last row, then right until the last column or a square
            // holding emptyValue.
            if (blankSquare != emptyValue) {
                // move the blank towards its home square
                if (blankRow < rows - 1 && blankCol > 0) {
                    while (blankCol > 0) {
                        board[blankSquare] = board[blankSquare - 1]
                        board[blankSquare - 1] = emptyValue
                        --blankCol
                        --blankSquare
                    }
                }
                if (blankRow < rows - 1) {
                    while (blankRow < rows - 1) {
                        board[blankSquare] = board[blankSquare + cols]
                        board[blankSquare + cols] = emptyValue
                        ++blankRow
                        blankSquare += cols
                    }
                }
                while (blankCol < cols - 1 && board[blankSquare + 1] != emptyValue) {
                    board[blankSquare] = board[blankSquare + 1]
                    board[blankSquare + 1] = emptyValue
                    ++blankCol
                    ++blankSquare
                }
            }
            // Built from the final board, with blank squares written as 0.
            initialState = ArrayList()
            for (k in 0..emptyValue) {
                val tileValue = board[k] + 1
                if (tileValue == emptyValue + 1) {
                    initialState.add(0)  // for empty squares
                } else {
                    initialState.add(tileValue)
                }
            }
            return initialState
        }
    }

    /**
     * Returns the moves that solve the current board; the board and blank are changed while
     * solving and are put back before returning.
     */
    fun solve(): ArrayList<Move> {
        moves = ArrayList()

        // Saves squares 0..emptyValue, then blankCol and blankRow in the two slots after them.
        val temp = IntArray(cols * rows + 2)
        // Original position of board and blank
        for (i in 0..emptyValue) {
            temp[i] = board[i]
        }
        temp[emptyValue + 1] = blankCol
        temp[emptyValue + 2] = blankRow

        var i = 0
        // Places rows 0..rows-3 left to right. Example: on 4x4, tiles 0..3 go into row 0 and tiles
        // 4..7 into row 1, leaving i=8.
        for (r in 0 until rows - 2) {
            for (c in 0 until cols) {
                moveTileTo(i + c, r, c)
            }
            i += cols
        }
        // The last two rows are solved one column at a time: tile i on top at (rows-2, c), tile
        // i+cols below it.
        for (c in 0 until cols - 2) {
            moveTileTo(i, rows - 2, c)
            if (blankCol == c) {
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            }
            // Skipped when the bottom tile is already home.
            if (board[i + cols] != i + cols) {
                // Parks the bottom tile one column right of its home, in the bottom row.
                moveTileTo(i + cols, rows - 1, c + 1)
                if (blankRow != rows - 1) {
                    // Descending from (rows-2, c+1) would lift the parked tile, so the blank steps
                    // right first.
                    if (blankCol == c + 1) {
                        recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                    }
                    recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                }
                // rotate the two tiles of this column into place
                while (blankCol > c + 2) {
                    recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                }
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
                recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
                recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
                recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            }
            i++
        }
        // Moves the blank to the bottom-right square of the last 2x2 block.
        if (blankCol < cols - 1) {
            recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
        }
        if (blankRow < rows - 1) {
            recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
        }
        // Top-left square of the last 2x2 block. Example: 3x3 with emptyValue 8 gives i=4, so the
        // block is squares 4, 5, 7 and 8.
        i = emptyValue - cols - 1
        // rotate the last 2x2 block into place if needed
        if (board[i] == i + 1) {
            recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
            recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
        }
        // Opposite cycle, solved by the reverse rotation.
        if (board[i] == i + cols) {
            recordMove(Move(blankCol + blankRow * cols - 1, blankCol + blankRow * cols, Direction.RIGHT))
            recordMove(Move(blankCol + blankRow * cols - cols, blankCol + blankRow * cols, Direction.DOWN))
            recordMove(Move(blankCol + blankRow * cols + 1, blankCol + blankRow * cols, Direction.LEFT))
            recordMove(Move(blankCol + blankRow * cols + cols, blankCol + blankRow * cols, Direction.UP))
        }
        // Logs the solved board as a grid, starting a new line every cols values.
        var toPrint = ""
        if (emptyValue >= 0) {
            for (k in 0..emptyValue) {
                if (k % cols == 0) {
                    toPrint += "\n"
                }
                toPrint += board[k].toString() + "   "
            }
        }
        ErrorLogger.logMessage(SolverTag::class.java.simpleName, "PUZZLE\n" + toPrint)
        // restore original board
        for (k in 0..emptyValue) {
            board[k] = temp[k]
        }
        blankCol = temp[emptyValue + 1]
        blankRow = temp[emptyValue + 2]

        return moves
    }

    /**
     * move.toSquare must be the blank's square; the direction names the way the tile travels, so
     * the blank moves the opposite way. Example: 3x3 with the blank at 4, Move(5,4,LEFT) slides
     * tile 5 into 4, and blankCol goes from 1 to 2.
     */
    fun applyMove(move: Move) {
        board[move.toSquare] = board[move.fromSquare]
        board[move.fromSquare] = emptyValue
        when (move.direction) {
            Direction.RIGHT -> {
                --blankCol
            }
            Direction.DOWN -> {
                --blankRow
            }
            Direction.UP -> {
                ++blankRow
            }
            Direction.LEFT -> {
                ++blankCol
            }
        }
    }

    /**
     * Snapshot of the puzzle: its start, the current board, and the blank's position.
     */
    class SolverState(
        val initialState: ArrayList<Int>,
        val currentState: IntArray,
        val blankRow: Int,
        val blankCol: Int
    )

    /**
     * Direction the moved tile travels; the blank shifts one square the other way.
     */
    enum class Direction(id: Int, label: String) {
        RIGHT(0, "Right"), DOWN(1, "Down"), UP(2, "Up"), LEFT(3, "Left");
    }
}
