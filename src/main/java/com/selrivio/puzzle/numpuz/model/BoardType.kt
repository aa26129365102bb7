/*
 * Square puzzle boards from 3x3 to 8x8, each constant supplying its own grid arithmetic, display
 * resources and per-difficulty limits, plus progress kept in preferences. Squares are numbered
 * row-major from 0, so row, col, square and the same-row or same-column tests convert between an
 * index and grid coordinates. Choices and results are stored through PrefDao under keys built from
 * the board id and, for records, the selected DifficultyLevel id, so each board and level pair
 * keeps its own best time and win count. All preference methods go through
 * SelriVioApplication.instance and so need the application to have been created.
 */
package com.selrivio.puzzle.numpuz.model

import com.selrivio.puzzle.numpuz.SelriVioApplication
import com.selrivio.puzzle.numpuz.R
import app.purchase.dao.PrefDao

/**
 * Each constant carries a numeric id, used in preference keys and the id lookup, and a description
 * string.
 */
enum class BoardType(private val id: Int, private val description: String) {
    /**
     * Index arithmetic for a grid of width 3: square 5 is row 5 / 3 = 1 and col 5 % 3 = 2, and
     * square(1, 2) = 1 * 3 + 2 = 5 maps back; inBounds accepts the nine indices 0..8.
     */
    THREE_X_THREE(1, "3x3") {
        override fun nextBoard() = FOUR_X_FOUR
        override fun boardName() = "3x3"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.threexthree
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "3x3"
        override fun col(num: Int)= num % 3
        override fun inBounds(num: Int) = num in 0..8
        override fun row(num: Int) = num / 3
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 3
        override fun square(row: Int, col: Int) = row * 3 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 3
        override fun sizeLength() = 3
        // EASY and MEDIUM return two and one less than the highest index 8, and the else branch
        // gives HARD the full 8. Every board follows the same pattern of size squared minus 3, 2
        // or 1, e.g. 4x4 gives 13, 14 and 15.
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 6
                DifficultyLevel.MEDIUM -> 7
                else -> 8
            }
        }
    },
    /**
     * Same scheme with width 4: square 6 gives row 1 and col 2, and indices run 0..15.
     */
    FOUR_X_FOUR(2, "4x4") {
        override fun nextBoard() = FIVE_X_FIVE
        override fun boardName() = "4x4"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.fourxfour
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "4x4"
        override fun col(num: Int) = num % 4
        override fun inBounds(num: Int) = num in 0..15
        override fun row(num: Int) = num / 4
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 4
        override fun square(row: Int, col: Int) = row * 4 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 4
        override fun sizeLength() = 4
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 13
                DifficultyLevel.MEDIUM -> 14
                else -> 15
            }
        }
    },
    FIVE_X_FIVE(3, "5x5") {
        override fun nextBoard() = SIX_X_SIX
        override fun boardName() = "5x5"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.fivexfive
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "5x5"
        override fun col(num: Int) = num % 5
        override fun inBounds(num: Int) = num in 0..24
        override fun row(num: Int) = num / 5
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 5
        override fun square(row: Int, col: Int) = row * 5 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 5
        override fun sizeLength() = 5
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 22
                DifficultyLevel.MEDIUM -> 23
                else -> 24
            }
        }
    },
    SIX_X_SIX(4, "6x6") {
        override fun nextBoard() = SEVEN_X_SEVEN
        override fun boardName() = "6x6"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.sixxsix
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "6x6"
        override fun col(num: Int)= num % 6
        override fun inBounds(num: Int) = num in 0..35
        override fun row(num: Int) = num / 6
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 6
        override fun square(row: Int, col: Int) = row * 6 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 6
        override fun sizeLength() = 6
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 33
                DifficultyLevel.MEDIUM -> 34
                else -> 35
            }
        }
    },
    SEVEN_X_SEVEN(5, "7x7") {
        override fun nextBoard() = EIGHT_X_EIGHT
        override fun boardName() = "7x7"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.sevenxseven
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "7x7"
        override fun col(num: Int)= num % 7
        override fun inBounds(num: Int) = num in 0..48
        override fun row(num: Int) = num / 7
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 7
        override fun square(row: Int, col: Int) = row * 7 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 7
        override fun sizeLength() = 7
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 46
                DifficultyLevel.MEDIUM -> 47
                else -> 48
            }
        }
    },
    EIGHT_X_EIGHT(6, "8x8") {
        // Largest board, so the nextBoard chain starting at THREE_X_THREE ends here with null.
        override fun nextBoard() = null
        override fun boardName() = "8x8"
        override fun categoryDetails() = "(No limit ~ Have fun)"
        override fun defaultDifficultyLevel() = 1
        override fun modeIcon() = R.drawable.eightxeight
        override fun modeTextColor() = R.color.dull_white
        override fun categoryDescription() = "8x8"
        override fun col(num: Int)= num % 8
        override fun inBounds(num: Int) = num in 0..63
        override fun row(num: Int) = num / 8
        override fun firstSquareInCol(col: Int) = col
        override fun firstSquareInRow(row: Int) = row * 8
        override fun square(row: Int, col: Int) = row * 8 + col
        override fun sameCol(num1: Int, num2: Int) = col(num1) == col(num2)
        override fun sameRow(num1: Int, num2: Int) = row(num1) == row(num2)
        override fun maxCol() = 8
        override fun sizeLength() = 8
        override fun maxNum(difficultyLevel: DifficultyLevel): Int {
            return when (difficultyLevel) {
                DifficultyLevel.EASY -> 61
                DifficultyLevel.MEDIUM -> 62
                else -> 63
            }
        }
    };

    fun id() = id
    /**
     * Strips leading and trailing characters up to and including the space character, which covers
     * control characters as well as blanks.
     */
    fun description() = description.trim { it <= ' ' }
    abstract fun firstSquareInCol(col: Int):Int
    abstract fun firstSquareInRow(row:Int):Int
    abstract fun square(row:Int, col:Int):Int
    abstract fun sameCol(num1:Int, num2:Int):Boolean
    abstract fun sameRow(num1:Int, num2:Int):Boolean
    abstract fun col(num:Int):Int
    abstract fun inBounds(num: Int):Boolean
    abstract fun row(num: Int):Int
    abstract fun nextBoard():BoardType?
    abstract fun boardName():String
    abstract fun categoryDetails(): String
    abstract fun categoryDescription(): String
    abstract fun maxCol():Int
    abstract fun sizeLength():Int
    abstract fun maxNum(difficultyLevel: DifficultyLevel):Int
    abstract fun defaultDifficultyLevel(): Int
    abstract fun modeIcon(): Int
    abstract fun modeTextColor(): Int

    /**
     * Stores the level id under one key per board, e.g. PREF_DIFFICULTY_LEVEL_2 for FOUR_X_FOUR,
     * so each board remembers its own level.
     */
    fun setDisplayLevel(level: DifficultyLevel) {
        PrefDao.putInt(SelriVioApplication.instance, "PREF_DIFFICULTY_LEVEL_${id()}", level.id())
    }

    fun selectedLevel(): DifficultyLevel {
        // Falls back to HARD's id when nothing was saved; an id with no matching level makes
        // DifficultyLevel.valueOf throw.
        val levelId = PrefDao.getInt(SelriVioApplication.instance, "PREF_DIFFICULTY_LEVEL_${id()}", DifficultyLevel.HARD.id())
        return DifficultyLevel.valueOf(levelId)
    }

    fun saveBestTime(time: Long) {
        val bestTime = bestTime(selectedLevel())
        // A stored 0 counts as no record yet, so the first time is saved; after that only a
        // strictly smaller time replaces it, e.g. stored 90000 stays against 95000 but 85000
        // overwrites it. The key uses the currently selected level rather than a parameter.
        if (bestTime == 0L || time < bestTime) {
            PrefDao.putLong(
                SelriVioApplication.instance,
                "PREF_LEVEL_BEST_TIME_${id()}_${selectedLevel().id()}",
                time
            )
        }
    }

    fun bestTime(level: DifficultyLevel): Long {
        return PrefDao.getLong(SelriVioApplication.instance, "PREF_LEVEL_BEST_TIME_${id()}_${level.id()}")
    }

    fun winCount() = winCount(selectedLevel())
    /**
     * Counts read 0 when nothing is stored; the V2 key here is the same one increaseWinCount
     * writes.
     */
    fun winCount(level: DifficultyLevel): Int {
        return PrefDao.getInt(SelriVioApplication.instance, "PREF_WIN_COUNT_V2_${id()}_${level.id()}", 0)
    }

    /**
     * Reads then writes the count for the selected level, so a stored 4 becomes 5. selectedLevel
     * is read twice, once here for the key and once inside winCount, and both point at the same
     * entry as long as the level is not changed in between.
     */
    fun increaseWinCount() {
        PrefDao.putInt(
            SelriVioApplication.instance,
            "PREF_WIN_COUNT_V2_${id()}_${selectedLevel().id()}",
            winCount() + 1
        )
    }

    companion object {
        /**
         * Id-to-constant index built once from values(); ids must be unique or a later constant
         * would replace an earlier one.
         */
        private val types = HashMap<Int, BoardType>().apply {
            BoardType.values().forEach {
                this[it.id] = it
            }
        }

        fun setSelectedBoard(mode: BoardType) {
            PrefDao.putInt(SelriVioApplication.instance, "PREF_BOARD_TYPE", mode.id())
        }

        fun selectedBoard(): BoardType {
            // Defaults to THREE_X_THREE when no board was saved; valueOf throws if the stored id
            // matches no constant.
            val id = PrefDao.getInt(SelriVioApplication.instance, "PREF_BOARD_TYPE", THREE_X_THREE.id())
            return valueOf(id)
        }

        fun boardTypes(): List<BoardType> {
            // Listed smallest to largest, the same order nextBoard walks from THREE_X_THREE.
            return listOf(THREE_X_THREE, FOUR_X_FOUR, FIVE_X_FIVE, SIX_X_SIX, SEVEN_X_SEVEN, EIGHT_X_EIGHT)
        }

        /**
         * Overloads the enum's generated valueOf(String) by parameter type and throws
         * NullPointerException for an unknown id.
         */
        fun valueOf(id: Int) = types[id]!!
    }
}
