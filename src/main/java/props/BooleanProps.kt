/*
 * Reads a system property as a boolean, using the default when it is unset.
 */
@file:JvmName("SystemProps")
@file:JvmMultifileClass

package props

internal fun getBoolean(name: String, default: Boolean): Boolean =
        getProperty(name)?.toBoolean() ?: default
