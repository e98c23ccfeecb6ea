/*
 * Checks what reaches Firebase. CrashReportsTest causes two errors, one while building login
 * parameters and one thrown by a network listener, then reads the Crashlytics session files on
 * disk for both and for the member id and language. AnalyticsTest swaps FirebaseAnalytics.logEvent
 * for a recorder and drives the login screen to compare the events it logs, in order.
 */
package com.pelralor.common

import android.os.Bundle
import app.api.ApiClient
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelralor.StandIn
import com.pelralor.login.LoginActivity
import com.pelralor.login.viewmodal.RequestParamsBuilder
import com.pelralor.retrofitconnect.ApiInterface
import com.pelralor.retrofitconnect.NetRequestListener
import com.pelralor.storage.SharedDataFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import retrofit2.Response
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashReportsTest {
    @Test
    fun errorsReachCrashlyticsWithTheMemberAndTheLanguage() {
        // The value is dropped, so only what reading StandIn.backend does matters here.
        StandIn.backend
        // Firebase keeps the first Application of the process, as on a phone
        val sessions = File(FirebaseApp.getInstance().applicationContext.filesDir, ".com.google.firebase.crashlytics.files.v2:com.pelralor/open-sessions")
        // Walks the folder afresh on every call, so files written after the test began are counted
        // too.
        val events = { sessions.walk().filter { it.name.startsWith("event") }.map { it.readText() }.toList() }
        // Counting from the present total lets events left by earlier tests in the same process
        // stay without upsetting the checks below.
        val before = events().size
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.MATRIID, "M1001")
        // A one-item LOGIN array gives null; the ArrayIndexOutOfBoundsException checked below is
        // the first of the two awaited events.
        assertNull(RequestParamsBuilder().buildParams(RequestTypeNew.LOGIN, arrayOf("too short")))

        val failing = object : NetRequestListener {
            override fun onReceiveResult(requestTypeNew: Int, response: Response<*>, apiurl: String) = throw IllegalStateException("listener broke")
            override fun onReceiveError(requestTypeNew: Int, error: String, apiurl: String) = Unit
        }
        // Eleven values, even empty ones, are enough for LOGIN parameters to be built, so the !!
        // holds.
        val params = RequestParamsBuilder().buildParams(RequestTypeNew.LOGIN, Array(11) { "" })!!
        ApiClient.getInstance().enqueueRequest(ApiClient.getInstance().getRetrofit()!!.create(ApiInterface::class.java).Login(params), failing, RequestTypeNew.LOGIN)

        // Exactly two new events are expected: the short array and the throwing listener.
        assertTrue(StandIn.idleUntil { events().size == before + 2 })
        assertTrue(events().any { "ArrayIndexOutOfBoundsException" in it })
        assertTrue(events().any { "listener broke" in it })
        val files = sessions.walk().filter { it.isFile }.map { it.readText() }.toList()
        assertTrue(files.any { "M1001" in it && "userId" in it })
        assertTrue(files.any { "Lang~~en" in it })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnalyticsTest.AnalyticsEvents::class], instrumentedPackages = ["com.google.firebase.analytics"])
class AnalyticsTest {

    /** Records what reaches Firebase Analytics, whose upload cannot run here. */
    @Implements(FirebaseAnalytics::class)
    class AnalyticsEvents {
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            logged.add("$name ${params?.getString("category")} ${params?.getString("label")}")
        }

        companion object {
            /**
             * Shared by every instance and every test, so the test clears it before use.
             */
            val logged = mutableListOf<String>()
        }
    }

    @Test
    fun signInScreensSendAnalyticsEvents() {
        AnalyticsEvents.logged.clear()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.btnLoginViaOtpTxt.performClick()
        login.binding.matriIdExt.setText("M1001")
        login.binding.etPassword.setText("rose123")
        login.binding.loginBtn.performClick()
        assertEquals(listOf("LoginViaOTP Login-Android LoginWithOTP-Click", "LoginScreen Login-Android Submit"), AnalyticsEvents.logged)
    }
}
