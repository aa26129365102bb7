/*
 * Returns an immutable one-element list through Collections.singletonList.
 */
package app.collections

import java.util.Collections

public fun <T> singletonList(element: T): List<T> = Collections.singletonList(element)
