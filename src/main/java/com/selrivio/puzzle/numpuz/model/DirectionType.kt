/*
 * Three direction options, each with a numeric id and a description equal to its constant name.
 */
package com.selrivio.puzzle.numpuz.model

enum class DirectionType(private val id: Int, private val description: String) {
    Horizontal(1, "Horizontal"),
    Vertical(2, "Vertical"),
    VerticalHorizontal(3, "VerticalHorizontal");

    fun id() = id
    fun description() = description
}
