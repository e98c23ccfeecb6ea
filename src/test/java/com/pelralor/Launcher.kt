/*
 * texts flattens a screen's visible view tree into printable strings, and start follows the chain
 * of started intents one activity at a time until none comes, printing each screen as it goes;
 * with a member id given, the whole walk runs twice.
 */
package com.pelralor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.pelralor.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start, the host's part only: Robolectric creates the Application and the manifest's launcher
 * activity as Android does, with the backend stand-in of stubs/ behind backend.url, runs the main
 * looper, and prints each screen that shows as it follows the activities that the app starts.
 * With -Dmember=ID -Dpassword=PW it types them on the login screen as a member would, and once the
 * web app shows, starts the app again. Run: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is WebView -> listOf("[web page ${shadowOf(view).lastLoadedUrl}]")
        // Text fields are tested before labels because every EditText is also a TextView and would
        // otherwise print only its content.
        view is EditText -> listOf("[${view.hint}: ${view.text}]")
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Children are read depth-first, so strings come out in layout order; a hidden group drops
        // its whole subtree.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        StandIn.backend
        val member = System.getProperty("member")
        repeat(if (member == null) 1 else 2) {
            var intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.pelralor")
            println("== start")
            // The walk ends once no further activity starts within 10 s, as nextStartedActivity
            // then gives null.
            while (intent != null) {
                val activity = StandIn.launch<Activity>(intent)
                println("== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView).joinToString(" | ")}")
                ShadowToast.getTextOfLatestToast()?.let { println("== toast: $it") }
                // Whenever the walk reaches the login screen with a member given, it types and
                // submits, so the next intent comes from that sign-in.
                if (activity is LoginActivity && member != null) {
                    activity.binding.matriIdExt.setText(member)
                    activity.binding.etPassword.setText(System.getProperty("password", ""))
                    activity.binding.loginBtn.performClick()
                }
                intent = StandIn.nextStartedActivity()
            }
        }
    }
}
