/*
 * Represents a major.minor.patch version packed into one integer code, which drives ordering,
 * equality and hashing.
 */
package app.util

internal class Version(
        val major: Int,
        val minor: Int,
        val patch: Int)
    : Comparable<Version> {

    val code: Int

    companion object {
        val CURRENT: Version = Version(1, 3, 71)
    }

    init {
        if (major < 0 || major > 255 ||
                minor < 0 || minor > 255 ||
                patch < 0 || patch > 255)
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        // Each part fits in 8 bits after the range check, so 1.3.71 packs to 65536 + 768 + 71 =
        // 66375.
        code = (major shl 16) + (minor shl 8) + patch
    }

    override fun compareTo(other: Version): Int = code - other.code

    override fun equals(other: Any?): Boolean =
            if (this === other) true
            else if (other is Version) code == other.code
            else false

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

}
