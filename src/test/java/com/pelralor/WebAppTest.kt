/*
 * Exercises the web-app screen after a real sign-in against the BackendStub: each test plays
 * JavaScript events into the page's bridge object and checks the effects, from the loaded page and
 * stored session to cache clearing, logout, the horoscope view, dialer, mail, exit dialog and
 * chat-app link.
 */
package com.pelralor

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.pelralor.common.Config
import com.pelralor.common.ConstantsNew
import com.pelralor.login.LoginActivity
import com.pelralor.login.SplashActivity
import com.pelralor.storage.SharedDataFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebAppTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var signedIn: Intent
    private lateinit var web: WebAppActivity

    @Before
    fun setUp() {
        StandIn.backend
        signedIn = StandIn.signIn("M1001", "rose123")
        web = StandIn.launch(signedIn)
    }

    /** What the page's JavaScript sends to window.AssistedAppEventClick.onResponse */
    private fun pageSends(activity: WebAppActivity, json: String) {
        val events = shadowOf(activity.webView).getJavascriptInterface("AssistedAppEventClick") as WebAppActivity.AssistedAppEvents
        // join waits for the call, then idle runs whatever it posted to the main looper, so its
        // effects are in place before the next assertion.
        Thread { events.onResponse(json) }.apply { start() }.join() // on the WebView's bridge thread
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stored(key: String?) = SharedDataFile.sharedDataContext().getPref(key, "")

    @Test
    fun showsTheMembersPageWithTheWelcomePanelAndKeepsTheSession() {
        assertEquals("https://backend.example/webapp/M1001", shadowOf(web.webView).lastLoadedUrl)
        assertTrue(web.webView.settings.javaScriptEnabled)
        assertEquals("Hi Priya", web.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(context.getString(R.string.tv_content), web.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("Anita Rao", web.findViewById<TextView>(R.id.tvhName).text.toString())
        assertEquals(View.VISIBLE, web.layout.visibility)
        pageSends(web, """{"event_name":"page_rendered"}""")
        assertEquals(View.GONE, web.layout.visibility)

        // The session is stored later than the launch, so the test waits for it up to 10 s.
        assertTrue(StandIn.idleUntil { stored(ConstantsNew.MATRIID) == "M1001" })
        // The password is kept encrypted with the class's own key, giving the same text that
        // encryptmymobilenumber does.
        assertEquals(Config.getInstance().encryptmymobilenumber("rose123", ""), stored(ConstantsNew.PASSWORD))

        // Back hands control to the page's handler and leaves the screen open.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("javascript:appBackEventHandler()", shadowOf(web.webView).lastLoadedUrl)
        assertFalse(web.isFinishing)
    }

    @Test
    fun clearsTheWebCacheOnlyWhenTheServersFlagChanged() {
        assertEquals("2", stored(ConstantsNew.CCLRFLAG))
        // With flagCacheClear false and the stored flag as sign-in saved it, a new screen clears
        // no history.
        ConstantsNew.flagCacheClear = false
        val same = StandIn.launch<WebAppActivity>(signedIn)
        assertFalse(shadowOf(same.webView).wasClearHistoryCalled())

        // A stored flag that differs from the one sign-in saved makes the next launch clear the
        // disk cache and the history.
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.CCLRFLAG, "1")
        val changed = StandIn.launch<WebAppActivity>(signedIn)
        assertTrue(shadowOf(changed.webView).didClearCacheIncludeDiskFiles())
        assertTrue(shadowOf(changed.webView).wasClearHistoryCalled())
    }

    @Test
    fun logoutForgetsTheSessionAndTheStartOpensLogin() {
        StandIn.idleUntil { stored(ConstantsNew.MATRIID) == "M1001" }
        pageSends(web, """{"event_name":"Logout"}""")
        assertTrue(web.isFinishing)
        assertEquals("", stored(ConstantsNew.MATRIID))
        assertEquals("", stored(ConstantsNew.PASSWORD))
        // The splash, started again with the session blanked, routes to login as a first start
        // does.
        val splash = StandIn.nextStartedActivity()!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        StandIn.launch<SplashActivity>(splash)
        assertEquals(LoginActivity::class.java.name, StandIn.nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun horoscopeOpensWithToolbarAndClosesOnBackArrowOrBackKey() {
        // The event carries the page address; the new screen loads it with a toolbar and no
        // welcome panel.
        pageSends(web, """{"event_name":"ViewHoroscope","VIEWHOROSCOPEURL":"https://backend.example/horoscope/M1001"}""")
        val intent = StandIn.nextStartedActivity()!!
        val horoscope = StandIn.launch<WebAppActivity>(intent)
        assertEquals("https://backend.example/horoscope/M1001", shadowOf(horoscope.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, horoscope.findViewById<View>(R.id.toolbars).visibility)
        assertEquals(View.GONE, horoscope.layout.visibility)
        horoscope.findViewById<View>(R.id.back_press).performClick()
        assertTrue(horoscope.isFinishing)

        // A fresh screen from the same intent shows that the back key closes it too, rather than
        // going to the page.
        val again = StandIn.launch<WebAppActivity>(intent)
        again.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }

    @Test
    fun dialpadMailAndExitPopup() {
        // The number arrives in a tel: URI for the dialer, which prefills it without placing a
        // call.
        pageSends(web, """{"event_name":"DIALPAD","MobileNumber":"9811111111"}""")
        val dial = StandIn.nextStartedActivity()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9811111111", dial.dataString)

        pageSends(web, """{"event_name":"EmailCompose","Email":"anita@example.com","body":"Hello"}""")
        // Mail goes through a chooser whose wrapped intent holds the address list and the body.
        val chooser = StandIn.nextStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("anita@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT))

        pageSends(web, """{"event_name":"EXITPOPUP"}""")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(StandIn.idleUntil { web.isFinishing })
    }

    @Test
    fun whatsappOpensWithTheDecryptedNumberOnlyWhenInstalledAndGiven() {
        fun whatsapp(number: String) {
            // Country code and number travel encrypted and then URL-encoded, so the screen has to
            // undo both before building the link.
            val encrypted = { text: String -> URLEncoder.encode(Config.getInstance().encryptmymobilenumber(text, ""), "UTF-8") }
            pageSends(web, """{"event_name":"viewphwhatsapp","countryCode":"${encrypted("91")}","whatsappNo":"${encrypted(number)}","msg":"Hi"}""")
        }
        whatsapp("9811111111")
        // Without the chat app installed, the event only shows a toast.
        assertEquals("whatsApp_not_installed", ShadowToast.getTextOfLatestToast())

        val conversation = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
        // Registering its Conversation activity with an https VIEW filter makes the package
        // manager find the chat app installed.
        shadowOf(context.packageManager).addActivityIfNotPresent(conversation)
        shadowOf(context.packageManager).addIntentFilterForActivity(conversation, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        whatsapp("null")
        whatsapp("")
        // A number of "null" or an empty one opens nothing, even with the app installed.
        assertNull(shadowOf(context).nextStartedActivity)
        whatsapp("9811111111")
        val chat = StandIn.nextStartedActivity()!!
        assertEquals("com.whatsapp", chat.`package`)
        // The link joins "+", the decrypted country code, the number and the message as text.
        assertEquals("https://api.whatsapp.com/send?phone=+919811111111&text=Hi", chat.dataString)
    }
}
