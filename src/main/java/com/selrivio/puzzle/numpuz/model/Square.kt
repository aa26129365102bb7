/*
 * A board cell at fixed pixel coordinates that places or removes a number view in a parent
 * ViewGroup and tracks its number, 0 meaning empty.
 */
package com.selrivio.puzzle.numpuz.model

import android.view.View
import android.view.ViewGroup

class Square(val x: Float, val y: Float) {

    var numView: View? = null
    var num: Int = 0

    /**
     * Sizes the view to a square truncated to Int (80.7 becomes 80), puts it at the cell's x and
     * y, then adds it to boardView.
     */
    fun addNum(view: View, boardView: ViewGroup, num: Int, size: Float) {
        val layout = view.layoutParams
        layout.width = size.toInt()
        layout.height = size.toInt()

        view.layoutParams = layout
        view.x = x
        view.y = y

        numView = view
        this.num = num

        boardView.addView(view)
    }

    fun removeNum(boardView: ViewGroup) {
        // The local copy lets the null check smart-cast the mutable property; on an empty cell
        // nothing is removed, but the fields are still reset.
        val numView = this.numView
        if (numView != null) {
            boardView.removeView(numView)
        }

        this.numView = null
        this.num = 0
    }
}
