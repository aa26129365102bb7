package app.solver

/**
 * Names the solver's log messages.
 */
class SolverTag
