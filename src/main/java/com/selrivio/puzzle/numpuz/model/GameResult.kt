/*
 * Game states, each overriding isGameFinished: WON and LEFT report finished, NONE and IN_PROCESS
 * do not.
 */
package com.selrivio.puzzle.numpuz.model

enum class GameResult {
    NONE {
        override fun isGameFinished(): Boolean { return false }
    },
    IN_PROCESS {
        override fun isGameFinished(): Boolean { return false }
    },
    WON {
        override fun isGameFinished(): Boolean { return true }
    },
    LEFT {
        override fun isGameFinished(): Boolean { return true }
    };

    /**
     * Abstract, so every constant must state whether play has ended.
     */
    abstract fun isGameFinished(): Boolean
}
