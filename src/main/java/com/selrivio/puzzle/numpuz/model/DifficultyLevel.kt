/*
 * Three difficulty levels, each with a numeric id that is kept in preferences, localized display
 * text, an image and a text color, plus a lookup from id back to the level. BoardType saves a
 * level by its id and restores it through valueOf.
 */
package com.selrivio.puzzle.numpuz.model

import com.selrivio.puzzle.numpuz.SelriVioApplication
import com.selrivio.puzzle.numpuz.R

enum class DifficultyLevel(private val id: Int, private val description: String) {
    EASY(1, "Easy") {
        // Levels form the chain EASY, MEDIUM, HARD, and HARD returns null.
        override fun nextLevel() = MEDIUM
        // Names are resolved from resources at each call, so they follow the current locale; this
        // needs SelriVioApplication.instance to be set.
        override fun levelName() = SelriVioApplication.instance.resources.getString(R.string.easy_mode)
        // levelDescription returns the same string resource as levelName for every level.
        override fun levelDescription() = SelriVioApplication.instance.resources.getString(R.string.easy_mode)
        override fun levelImage() = R.drawable.easy_mode
        override fun textColor() = R.color.white
    },
    MEDIUM(2, "Medium") {
        override fun nextLevel() = HARD
        override fun levelName() = SelriVioApplication.instance.resources.getString(R.string.medium_mode)
        override fun levelDescription() = SelriVioApplication.instance.resources.getString(R.string.medium_mode)
        override fun levelImage() = R.drawable.medium_mode
        override fun textColor() = R.color.white
    },
    HARD(3, "Hard") {
        override fun nextLevel() = null
        override fun levelName() = SelriVioApplication.instance.resources.getString(R.string.hard_mode)
        override fun levelDescription() = SelriVioApplication.instance.resources.getString(R.string.hard_mode)
        override fun levelImage() = R.drawable.hard_mode
        override fun textColor() = R.color.white
    };

    fun id() = id
    fun description() = description

    abstract fun nextLevel(): DifficultyLevel?
    abstract fun levelName(): String
    abstract fun levelDescription(): String
    abstract fun levelImage(): Int
    abstract fun textColor(): Int

    companion object {
        /**
         * Built once from values(); ids 1, 2 and 3 map to EASY, MEDIUM and HARD.
         */
        private val levels = HashMap<Int, DifficultyLevel>().apply {
            DifficultyLevel.values().forEach {
                this[it.id] = it
            }
        }

        fun displayLevels() = listOf(EASY, MEDIUM, HARD)

        /**
         * Throws NullPointerException for any id other than 1, 2 or 3.
         */
        fun valueOf(id: Int) = levels[id]!!
    }
}
