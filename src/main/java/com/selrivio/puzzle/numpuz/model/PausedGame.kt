/*
 * Snapshot of board type, difficulty, solver state and a paused time.
 */
package com.selrivio.puzzle.numpuz.model

import app.solver.PuzzleSolver

class PausedGame(
    val boardType: BoardType,
    val difficultyLevel: DifficultyLevel,
    val aiData: PuzzleSolver.SolverState,
    val pausedGameTime: Long) {
}
