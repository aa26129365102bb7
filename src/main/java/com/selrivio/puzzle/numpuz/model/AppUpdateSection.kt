/*
 * Numbered app areas, each with an integer id, plus a lookup from id back to its constant.
 */
package com.selrivio.puzzle.numpuz.model

enum class AppUpdateSection(private val id: Int) {
    // An application itself
    APP(1),

    // Game modes
    SINGLE_PLAYER(2),
    PLAY_WITH_FRIENDS(35),

    PROFILE(4),
    MATCH_HISTORY(5);

    fun id() = id

    companion object {
        private val sections = HashMap<Int, AppUpdateSection>().apply {
            AppUpdateSection.values().forEach {
                this[it.id] = it
            }
        }

        /**
         * Throws NullPointerException when no constant has the given id.
         */
        fun valueOf(id:Int) = sections[id]!!
    }
}
