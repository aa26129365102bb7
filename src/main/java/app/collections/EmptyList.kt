package app.collections

import java.io.Serializable

/**
 * The one immutable empty list.
 */
internal object EmptyList : AbstractList<Nothing>(), RandomAccess, Serializable {
    override val size: Int get() = 0

    override fun get(index: Int): Nothing =
        throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")
}
