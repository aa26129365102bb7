/*
 * Supplies the 1.7.10 version that Version.DEFAULT_VERSION holds.
 */
package app.version

internal object VersionConstants {
    @JvmStatic
    fun defaultVersion(): Version {
        return Version(1,7,10)
    }
}
