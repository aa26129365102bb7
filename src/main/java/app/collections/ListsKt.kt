package app.collections

/**
 * Returns the empty list.
 */
public fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

/**
 * This is -1 for an empty list. A list of size 3 gives 2.
 */
public val <T> List<T>.lastIndex: Int
    public inline get() = this.size - 1

/**
 * Returns a list of the given elements, or the empty list when there are none.
 */
public fun <T> listOf(vararg elements: T): List<T> = if (elements.size > 0) elements.asList() else emptyList()
