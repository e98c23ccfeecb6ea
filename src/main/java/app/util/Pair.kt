/*
 * Holds two values compared and hashed by both parts; a null part hashes as 0, so (null, 1) hashes
 * to 1.
 */
package app.util

import java.io.Serializable

open class Pair<out A, out B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"

    override fun equals(other: Any?): Boolean = this === other ||
            other is Pair<*, *> && first == other.first && second == other.second

    override fun hashCode(): Int = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)

}
