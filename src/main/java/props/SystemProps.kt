/*
 * Reads a system property and treats a security-manager refusal as unset.
 */
@file:JvmName("SystemProps")
@file:JvmMultifileClass

package props

internal fun getProperty(name: String): String? = try {
        System.getProperty(name)
    } catch (e: SecurityException) {
        null
    }
