package app.collections

import java.util.Arrays

internal object ArraysUtilJVM {
    /**
     * A fixed-size list view of the array: writes to the array show in the list.
     */
    fun <T> asList(array: Array<out T>): List<T> = Arrays.asList(*array)
}
