package app.version

/**
 * Creates a [Pair] of this value and [that].
 */
public infix fun <A, B> A.pairOf(that: B): Pair<A, B> = Pair(this, that)
