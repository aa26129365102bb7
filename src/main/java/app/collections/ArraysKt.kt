/*
 * Adapts an array to a List through java.util.Arrays.asList.
 */
package app.collections

public fun <T> Array<out T>.asList(): List<T> {
    return java.util.Arrays.asList(*this)
}
