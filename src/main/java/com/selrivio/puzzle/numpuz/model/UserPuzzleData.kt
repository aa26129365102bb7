/*
 * Per-board player progress: a win count, a best time, a pending-upload flag and a modification
 * time. Records are created either blank or through Builder, whose build copies its fields into a
 * new instance. consume merges another record into this one by keeping the larger numbers and
 * OR-ing the pending flag.
 */
package com.selrivio.puzzle.numpuz.model

import android.widget.Chronometer

class UserPuzzleData {

    var id: String? = null
    var boardType: BoardType? = null
    var winCount: Int = 0
    var bestTimeRecord: Chronometer? = null
    var upSyncPending: Boolean = false
    var lastModificationTime: Long = 0

    /**
     * Leaves every field at its default, giving a blank record.
     */
    constructor()

    /**
     * Copies each Builder field once, so later builder changes do not reach this instance.
     */
    constructor(b: Builder) {
        this.id = b.id
        this.boardType = b.boardType
        this.winCount = b.winCount
        this.bestTimeRecord = b.bestTimeRecord
        this.upSyncPending = b.upSyncPending
        this.lastModificationTime = b.lastModificationTime
    }

    /**
     * Keeps the larger win count and the later modification time, while id, boardType and
     * bestTimeRecord stay untouched. Example: this record has 3 wins at time 100 and the other has
     * 5 wins at time 90, giving 5 wins at time 100.
     */
    fun consume(other: UserPuzzleData) {
        if (winCount < other.winCount) {
            winCount = other.winCount
        }
        if (lastModificationTime < other.lastModificationTime) {
            lastModificationTime = other.lastModificationTime
        }
        // Once either side has pending upload work, the merged record keeps it.
        upSyncPending = upSyncPending || other.upSyncPending
    }

    /**
     * Each setter returns the same builder so calls chain; any field left unset keeps its default
     * of 0, false or null.
     */
    class Builder {

        var id: String? = null
        var boardType: BoardType? = null
        var winCount: Int = 0
        var bestTimeRecord: Chronometer? = null
        var upSyncPending: Boolean = false
        var lastModificationTime: Long = 0

        fun id(id: String?): Builder {
            this.id = id
            return this
        }

        fun boardType(boardType: BoardType): Builder {
            this.boardType = boardType
            return this
        }

        fun winCount(winCount: Int): Builder {
            this.winCount = winCount
            return this
        }

        fun bestTimeRecord(bestTimeRecord: Chronometer): Builder {
            this.bestTimeRecord = bestTimeRecord
            return this
        }

        fun lastModificationTime(lastModificationTime: Long): Builder {
            this.lastModificationTime = lastModificationTime
            return this
        }


        fun upSyncPending(isPending: Boolean): Builder {
            this.upSyncPending = isPending
            return this
        }

        /**
         * Can be called repeatedly, and each call returns a new instance built from the current
         * fields.
         */
        fun build(): UserPuzzleData {
            return UserPuzzleData(this)
        }
    }
}
