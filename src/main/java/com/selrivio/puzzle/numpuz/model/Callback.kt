/*
 * Callback a lambda can implement, taking any number of nullable arguments.
 */
package com.selrivio.puzzle.numpuz.model

fun interface Callback {
    fun call(vararg params: Any?)
}
