/*
 * Helpers that tests and Launcher share: a BackendStub started on first use on the backend.url
 * port with stubs/members.tsv as its data, a looper pump that waits for the app to act, and ways
 * to find shown text, sign in through the real login screen and start the activity an intent
 * names.
 */
package com.pelralor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStub
import com.pelralor.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.nio.file.Paths
import java.time.Duration

/**
 * The host's side for tests and the Launcher: the backend stand-in of stubs/ on the port of the
 * app's backend.url setting, and the wait for what the app does on the main looper.
 */
object StandIn {
    private var running: BackendStub? = null
    val backend: BackendStub
        get() = running ?: BackendStub.start(URI(System.getProperty("backend.url")).port, Paths.get("stubs/members.tsv"))
            .also { running = it }

    /** Runs the block while the backend is down; the next use of backend starts it again. */
    fun withoutBackend(block: () -> Unit) {
        // Reading backend here starts the server first if none is running, then stops it, so the
        // block always runs with the port closed.
        backend.stop()
        running = null
        block()
    }

    /** Runs the main looper, as a phone would, until the condition holds (10 s at most). */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        // Each round moves the looper clock 100 ms and sleeps 20 ms of real time so background
        // threads such as network calls can post results; false means 10 s of wall time ran out.
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return true
    }

    /** The next activity that the app started, or null when none starts within 10 s. */
    fun nextStartedActivity(): Intent? {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // The shadow hands out each started intent once, oldest first.
        idleUntil { next = application.nextStartedActivity; next != null }
        return next
    }

    /** Whether the activity shows this text now (a snackbar's, a toast's or a view's). */
    fun shows(activity: Activity, text: String): Boolean {
        fun find(view: View): Boolean = view.isShown && view is TextView && view.text.toString() == text ||
            view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) }
        // isShown also checks every parent, so text inside a hidden group never counts; a toast
        // counts if any toast showed this text.
        return find(activity.window.decorView) || ShadowToast.showedToast(text)
    }

    /** Signs in on LoginActivity as a member would; gives the intent that opens the web app. */
    fun signIn(id: String, password: String): Intent {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.matriIdExt.setText(id)
        login.binding.etPassword.setText(password)
        login.binding.loginBtn.performClick()
        return nextStartedActivity()!!
    }

    /** Creates and shows the activity that the intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}
