/*
 * Sound kinds, each with a numeric id and a label, plus a lookup from id back to its constant.
 */
package com.selrivio.puzzle.numpuz.model

import java.util.HashMap

enum class SoundType(private val id: Int, private val description: String) {
    MOVE(1, "Move Piece"),
    WIN_GAME(2,"win Game"),
    LOOSE_GAME(3, "Loose Game"),
    CHAT(4, "Chat"),
    BEAT(5, "beat"),
    TICK(6, "tick");

    fun description(): String = description

    fun id(): Int = id

    companion object {
        /**
         * Filled once when the companion initialises, keyed by each constant's id.
         */
        private val sounds = HashMap<Int, SoundType>()
        init {
            for( t in values()){
                sounds[t.id] = t
            }
        }

        /**
         * Throws NullPointerException for an id with no constant, such as 7.
         */
        fun valueOf(i: Int): SoundType = sounds[i]!!
    }
}
