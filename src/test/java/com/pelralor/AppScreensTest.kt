/*
 * Starts each screen under Robolectric and checks that its layout is in place: the splash moves on
 * to login when nothing is stored, the login and OTP screens show their first views, and the web
 * screen greets the member named in its intent.
 */
package com.pelralor

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.pelralor.login.LoginActivity
import com.pelralor.login.LoginViaOtpActivity
import com.pelralor.login.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {

    @Test
    fun startWithoutStoredSessionOpensLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // nextStartedActivity gives null after 10 s, so a splash that starts nothing fails the
        // comparison instead of hanging.
        assertEquals(LoginActivity::class.java.name, StandIn.nextStartedActivity()?.component?.className)
    }

    @Test
    fun everyScreenShowsItsViews() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNotNull(login.binding.matriIdExt)
        assertEquals("Login with OTP", login.binding.btnLoginViaOtpTxt.text.toString())

        val otp = Robolectric.buildActivity(LoginViaOtpActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, otp.binding.loginViaOtpLayout.visibility)
        assertEquals(View.GONE, otp.binding.otpLayout.visibility)

        // Only the sign-in extras are set; the greeting comes from MEMBERNAME.
        val web = Robolectric.buildActivity(
            WebAppActivity::class.java, Intent().putExtra("FROMLOGIN", "login").putExtra("MEMBERNAME", "Priya")
        ).setup().get()
        assertNotNull(web.findViewById<WebView>(R.id.webView))
        assertEquals("Hi Priya", web.findViewById<TextView>(R.id.tvName).text.toString())
    }
}
