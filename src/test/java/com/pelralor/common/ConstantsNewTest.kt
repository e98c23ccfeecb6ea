/*
 * Checks that ConstantsNew.fromAppHtml keeps only the text of HTML and gives empty text for null,
 * and that getcurrentlocaleofdevice answers from the Language_selected preference.
 */
package com.pelralor.common

import com.pelralor.storage.SharedDataFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ConstantsNewTest {

    @Test
    fun fromAppHtmlGivesTextAndNeverNull() {
        assertEquals("Hi Priya", ConstantsNew.fromAppHtml("<b>Hi</b> Priya").toString())
        assertEquals("", ConstantsNew.fromAppHtml(null).toString())
    }

    @Test
    @Config(qualifiers = "hi")
    fun languageParameterFollowsTheStoredLanguage() {
        val language = { stored: String, key: Int ->
            SharedDataFile.sharedDataContext().savePref("Language_selected", stored)
            ConstantsNew.getcurrentlocaleofdevice(key)
        }
        assertEquals("^Lang=hi", language("hi", 0))
        // The device runs under the hi qualifier, yet stored ml still gives en, so key 0 follows
        // the preference, mapping ml to en and ta to tm; key 1 returns the stored code as it is.
        assertEquals("^Lang=en", language("ml", 0))
        assertEquals("^Lang=tm", language("ta", 0))
        assertEquals("hi", language("hi", 1))
        assertEquals("ml", language("ml", 1))
    }
}
