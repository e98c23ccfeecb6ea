/*
 * Pins the behavior of small app.util helpers: Pair's equality, hash and text form, LazyValue's
 * once-only initializer, Version's code, ordering and bounds, the collection and text extensions,
 * and ValueTransform called like a function.
 */
package app.util

import app.util.collections.CollectionMaps.toMap
import app.util.functions.ValueTransform
import app.util.text.substringAfterLast
import app.util.text.trim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {

    @Test
    fun helpersDoWhatTheirCommentsSay() {
        assertEquals(Pair(null, 2), Pair(null, 2))
        assertEquals(Pair(null, 2).hashCode(), Pair(null, 2).hashCode())
        assertEquals("(a, 1)", Pair("a", 1).toString())

        var runs = 0
        // An initializer that returns null still runs only once, since null counts as a stored
        // value.
        val lazy = LazyValue({ runs++; null })
        assertFalse(lazy.isInitialized())
        assertNull(lazy.value)
        assertNull(lazy.value)
        assertEquals(1, runs)

        assertEquals(66375, Version.CURRENT.code)
        assertTrue(Version(1, 4, 0) > Version(1, 3, 255))
        assertNotEquals(Version(1, 3, 71), Version(1, 3, 72))
        // A component above 255 is rejected when the Version is built.
        assertThrows(IllegalArgumentException::class.java) { Version(256, 0, 0) }

        assertEquals(mapOf("a" to 1, "b" to 2), listOf(Pair("a", 1), Pair("b", 2)).toMap(HashMap<String, Int>()))
        assertEquals("c", "a/b/c".substringAfterLast('/'))
        // Without the separator, the given fallback is returned.
        assertEquals("none", "abc".substringAfterLast('/', "none"))
        assertEquals("a b", "  a b \n".trim())
        assertEquals("", "   ".trim())

        val length = object : ValueTransform<String, Int> {
            override fun invoke(text: String) = text.length
        }
        assertEquals(3, length("abc"))
    }

    @Test
    fun lazyValueRunsAFailedInitializerAgain() {
        var runs = 0
        // A throwing initializer leaves nothing stored, so the next read runs it again and
        // succeeds.
        val lazy = LazyValue({ if (runs++ == 0) throw IllegalStateException() else "ok" })
        assertThrows(IllegalStateException::class.java) { lazy.value }
        assertEquals("ok", lazy.value)
    }
}
