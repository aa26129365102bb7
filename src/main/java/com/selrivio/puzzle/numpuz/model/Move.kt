/*
 * One tile move: source and target squares plus the solver's direction.
 */
package com.selrivio.puzzle.numpuz.model

import app.solver.PuzzleSolver

class Move(var fromSquare: Int, var toSquare: Int,
           var direction: PuzzleSolver.Direction
)
