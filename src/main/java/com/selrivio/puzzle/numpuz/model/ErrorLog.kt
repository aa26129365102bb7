/*
 * Bundles a starting board, the current board and optional hint moves.
 */
package com.selrivio.puzzle.numpuz.model

import java.util.ArrayList

class ErrorLog(val initialPuzzle: ArrayList<Int>, val currentState: ArrayList<Int>, val hintMoves: ArrayList<Move>?)
