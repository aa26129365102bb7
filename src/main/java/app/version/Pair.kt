package app.version

import java.io.Serializable

/**
 * Holds two values; two pairs are equal when both of their values are equal.
 */
public data class Pair<out A, out B>(
    public val first: A,
    public val second: B
) : Serializable {

    /**
     * This replaces the data-class text, so a pair prints "(1, 2)" rather than "Pair(first=1,
     * second=2)".
     */
    override fun toString(): String = "($first, $second)"
}
