/*
 * Version whose three parts, each 0..255, are packed into one integer that drives ordering,
 * equality and hashing. Building a Version with any part outside that range throws
 * IllegalArgumentException.
 */
package app.version

class Version(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparable<Version> {
    companion object {
        /**
         * The version used by default.
         */
        @JvmField
        val DEFAULT_VERSION = VersionConstants.defaultVersion()
    }

    private fun packVersion(major: Int, minor: Int, patch: Int): Int {
        return when(major in 0..255 && minor in 0..255 && patch in 0..255) {
            // Major fills bits 16-23, minor 8-15 and patch 0-7; for example 1.7.10 packs to 65536
            // + 1792 + 10 = 67338.
            true -> (major shl 16) + (minor shl 8) + patch
            else -> throw IllegalArgumentException(
                "Version components are out of range: $major.$minor.$patch"
            )
        }
    }

    /** An internal representation as a number to easily perform comparisons. */
    private val code: Int = packVersion(major, minor, patch)

    override fun compareTo(other: Version): Int {
        // Codes lie in 0..16777215, so the difference cannot overflow, and its sign orders by
        // major, then minor, then patch.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        return when(other === this) {
            true -> true
            else -> {
                // Null and objects that are not Version fail this safe cast and compare unequal.
                val otherVersion = other as? Version
                return when(otherVersion == null) {
                    true -> false
                    else -> when(code.equals(otherVersion.code)) {
                        true -> true
                        else -> false
                    }
                }
            }
        }
    }

    override fun hashCode(): Int {
        return code
    }

    /** Returns a string in the major.minor.patch format - ex: 2.0.0 */
    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
