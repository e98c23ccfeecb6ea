/*
 * Drives the sign-in screens under Robolectric: the splash, password login and login by one-time
 * password, checking the started activity by its Intent extras and the stored preferences. Helpers
 * build an activity, fill its fields and press its buttons; answers that come later are awaited
 * with StandIn.idleUntil. The tests cover the stored session that lets the next splash skip the
 * form, blank or refused input, a lost network, the SMS retriever broadcast and the back keys.
 */
package com.pelralor.login

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.pelralor.R
import com.pelralor.StandIn
import com.pelralor.WebAppActivity
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.storage.SharedDataFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.backend
        // A package-level flag of the sign-in code, reset so no test starts with the value an
        // earlier one left.
        is_otp_received = false
    }

    /**
     * Returns the activity so a test can check field errors or shown messages after the click.
     */
    private fun login(id: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.matriIdExt.setText(id)
        login.binding.etPassword.setText(password)
        login.binding.loginBtn.performClick()
        return login
    }

    /**
     * Runs the splash through its lifecycle and gives the Intent it started, which the tests
     * compare by class name.
     */
    private fun start(): Intent? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return StandIn.nextStartedActivity()
    }

    private fun generateOtp(id: String): LoginViaOtpActivity {
        val otp = Robolectric.buildActivity(LoginViaOtpActivity::class.java).setup().get()
        otp.binding.matriIdExt.setText(id)
        otp.binding.loginOtpViaBtn.performClick()
        // Makes every caller fail unless the code entry layout came up, so the OTP request was
        // answered before any code is typed.
        assertTrue(StandIn.idleUntil { otp.binding.otpLayout.visibility == View.VISIBLE })
        return otp
    }

    /**
     * Takes the first run of six digits in the member's last SMS; the !! fails the test when there
     * is none.
     */
    private fun code(id: String) = Regex("\\d{6}").find(StandIn.backend.lastSms(id))!!.value

    @Test
    fun passwordSignInOpensWebAppAndTheNextStartSignsInAgain() {
        // A lower-case id still signs in, and the id stored later is the upper-case M1001.
        val login = login("m1001", "rose123")
        val web = StandIn.nextStartedActivity()!!
        assertEquals(WebAppActivity::class.java.name, web.component!!.className)
        assertEquals("Priya", web.getStringExtra("MEMBERNAME"))
        assertEquals("Anita Rao", web.getStringExtra("RM_NAME"))
        assertTrue(login.isFinishing)

        // Launching WebAppActivity and waiting for the stored id must come before the second
        // start, which needs a stored session to skip the form.
        StandIn.launch<WebAppActivity>(web)
        StandIn.idleUntil { SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, "") == "M1001" }
        val again = start()!!
        assertEquals(WebAppActivity::class.java.name, again.component!!.className)
        // The splash marks its own start with FROMLOGIN spalsh, spelled as the app spells it.
        assertEquals("spalsh", again.getStringExtra("FROMLOGIN"))
        assertEquals("https://backend.example/webapp/M1001", again.getStringExtra("LOGINWEBVIEWURL"))
    }

    @Test
    fun startWithRefusedStoredCredentialsOpensLogin() {
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.MATRIID, "M1001")
        // The password is kept encrypted with Config.encryptmymobilenumber, so the test stores it
        // the same way; a wrong one sends the splash to LoginActivity.
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.PASSWORD, Config.getInstance().encryptmymobilenumber("old", ""))
        assertEquals(LoginActivity::class.java.name, start()!!.component!!.className)
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.PASSWORD, Config.getInstance().encryptmymobilenumber("rose123", ""))
        // With the right password but no backend answer, the splash falls back to LoginActivity as
        // well.
        StandIn.withoutBackend { assertEquals(LoginActivity::class.java.name, start()!!.component!!.className) }
    }

    @Test
    fun startWithoutNetworkSaysSo() {
        // Clearing the active network is how these tests take the device offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(StandIn.shows(splash, context.getString(R.string.check_network_connection)))
    }

    @Test
    fun loginRefusesBlankFieldsAndWrongPasswordAndNeedsNetwork() {
        // A single space is refused just like an empty id.
        val blankId = login(" ", "rose123")
        assertEquals(context.getString(R.string.matriid_error), blankId.binding.matriIdEmailTxtInputLayout.error)
        val blankPassword = login("M1001", "")
        assertEquals(context.getString(R.string.password_error), blankPassword.binding.textLayoutPassword.error)

        val refused = login("M1001", "wrong")
        // A refused login shows the message and starts no activity.
        assertTrue(StandIn.idleUntil { StandIn.shows(refused, "Invalid Matri ID / E-mail or password") })
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null)

        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = login("M1001", "rose123")
        assertTrue(StandIn.idleUntil { StandIn.shows(offline, context.getString(R.string.check_network_connection)) })
    }

    @Test
    fun loginByEmailWithTheSendKey() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.matriIdExt.setText("arjun@example.com")
        login.binding.etPassword.setText("lotus456")
        // The Send key on the password field submits just as the login button does, and an e-mail
        // works as the id.
        login.binding.etPassword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND)
        assertEquals("Arjun", StandIn.nextStartedActivity()!!.getStringExtra("MEMBERNAME"))
    }

    @Test
    fun otpSignInStoresTheSessionAndOpensWebApp() {
        val otp = generateOtp("M1002")
        assertTrue(StandIn.shows(otp, context.getString(R.string.otp_successfully)))
        // Three digits are refused at once with a field error, with no wait for an answer.
        otp.binding.otpExt.setText("123")
        otp.binding.otpVerifyBtn.performClick()
        assertEquals(context.getString(R.string.otp_error), otp.binding.otpTextInputLayout.error)

        val sent = code("M1002")
        // Adds one and wraps within six digits, so the code always differs from the sent one:
        // 999999 becomes 000000, 041277 becomes 041278.
        otp.binding.otpExt.setText("%06d".format((sent.toInt() + 1) % 1_000_000))
        otp.binding.otpVerifyBtn.performClick()
        assertTrue(StandIn.idleUntil { StandIn.shows(otp, "Invalid OTP") })

        otp.binding.resendOtpBtn.performClick()
        // Waits for the resent SMS to carry a new code before typing it.
        StandIn.idleUntil { code("M1002") != sent }
        otp.binding.otpExt.setText(code("M1002"))
        otp.binding.otpVerifyBtn.performClick()
        val web = StandIn.nextStartedActivity()!!
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null) // once, after refused codes
        assertEquals("Arjun", web.getStringExtra("MEMBERNAME"))
        assertEquals("M1002", SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, ""))
        // The OTP path stores the session too, including the CCLRFLAG value from the answer.
        assertEquals("5", SharedDataFile.sharedDataContext().getPref(ConstantsNew.CCLRFLAG, ""))
    }

    @Test
    fun smsFromTheRetrieverFillsTheOtpInAndVerifiesIt() {
        val otp = generateOtp("priya@example.com")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the screen listens after 1 s
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION) // as Play services
        // A success status with the SMS text lets the screen pick out the code, fill the field and
        // verify it with no click; the SMS read for M1001 is the one sent for the e-mail above.
        context.sendBroadcast(
            Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, StandIn.backend.lastSms("M1001"))
        )
        val web = StandIn.nextStartedActivity()!!
        assertEquals("Priya", web.getStringExtra("MEMBERNAME"))
        assertEquals(code("M1001"), otp.binding.otpExt.text.toString())
    }

    @Test
    fun otpRequestThatFailsEndsTheWaitAndSaysSo() = StandIn.withoutBackend {
        val otp = Robolectric.buildActivity(LoginViaOtpActivity::class.java).setup().get()
        otp.binding.matriIdExt.setText("M1001")
        otp.binding.loginOtpViaBtn.performClick()
        // A failed request still ends the wait: the progress dialog's progress goes back to null.
        assertTrue(StandIn.idleUntil { otp.myProgressDialog.progress == null })
        assertTrue(StandIn.shows(otp, context.getString(R.string.check_network_connection)))
    }

    @Test
    fun otpBackReturnsToTheIdFormThenCloses() {
        val blank = Robolectric.buildActivity(LoginViaOtpActivity::class.java).setup().get()
        blank.binding.loginOtpViaBtn.performClick()
        assertEquals(context.getString(R.string.matriid_error), blank.binding.textInputMatridLayout.error)

        val otp = generateOtp("M1001")
        // The on-screen back arrow first returns from the code layout to the id form; only the
        // system Back after that closes the screen.
        otp.binding.backPress.performClick()
        assertEquals(View.VISIBLE, otp.binding.loginViaOtpLayout.visibility)
        assertEquals(View.GONE, otp.binding.otpLayout.visibility)
        otp.onBackPressed()
        assertTrue(otp.isFinishing)
    }
}
