/*
 * Feeds Firebase data messages to FirebaseInstantMessagingService and inspects what it posts
 * through Robolectric's NotificationManager shadow. The tests cover which member a message is
 * shown to, the buttons chosen by cta or message type, the tap that leads through SplashActivity
 * to WebAppActivity, and the push token sent at the next sign-in.
 */
package com.pelralor.notification

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.pelralor.StandIn
import com.pelralor.WebAppActivity
import com.pelralor.common.ConstantsNew
import com.pelralor.login.SplashActivity
import com.pelralor.storage.SharedDataFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val notificationManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
    /**
     * JUnit builds a new PushTest for each test, so each test gets its own service.
     */
    private val service = Robolectric.setupService(FirebaseInstantMessagingService::class.java)

    @Before
    fun setUp() {
        StandIn.backend
    }

    /** Delivers a data message as Firebase does; gives the notification that it posted, if any. */
    private fun push(payload: String?): Notification? {
        // The pause keeps two pushes in a row from sharing an id, so the lookup below finds the
        // notification just posted.
        Thread.sleep(2) // the service numbers its notifications by the millisecond
        val message = RemoteMessage.Builder("assisted@fcm.googleapis.com")
        // A null payload gives a message with no payload entry at all, unlike an empty one.
        if (payload != null) message.addData("payload", payload)
        service.onMessageReceived(message.build())
        return notificationManager.getNotification(service.notification_id)
    }

    private fun payload(receiver: String, type: String = "1", cta: String = "") =
        """{"receiverid":"$receiver","senderid":"RM17","sendername":"Anita Rao","messagetype":"$type","title":"New matches",""" +
            """"message":"Three new profiles match your preferences","landing":"matches","cta":"$cta"}"""

    @Test
    fun messageForTheSignedInMemberIsShownAndItsTapSignsInToTheWebApp() {
        StandIn.launch<WebAppActivity>(StandIn.signIn("M1001", "rose123"))
        // The stored MATRIID decides whose messages the service shows, so this waits for it.
        StandIn.idleUntil { SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, "") == "M1001" }
        val notification = push(payload("M1001"))!!
        assertEquals("New matches", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Three new profiles match your preferences", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Three new profiles match your preferences", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        // The shadow keeps the Intents the PendingIntent carries; the last one is what a tap
        // sends.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        StandIn.launch<SplashActivity>(tap)
        val web = StandIn.nextStartedActivity()!!
        assertEquals("push", web.getStringExtra("FROMLOGIN"))
        assertEquals("1", web.getStringExtra("message_type"))
        // Opening the tap clears the posted notifications.
        assertTrue(notificationManager.allNotifications.isEmpty())

        // Without the messagetype and senderid extras the tap still reaches the web app as a push.
        StandIn.launch<SplashActivity>(tap.apply { removeExtra("messagetype"); removeExtra("senderid") })
        assertEquals("push", StandIn.nextStartedActivity()!!.getStringExtra("FROMLOGIN"))
    }

    @Test
    fun onlyTheSignedInMembersMessagesShowWithButtonsByCtaElseByType() {
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.MATRIID, "M1001")
        // A message for another member, an empty payload and a missing one all post nothing.
        assertNull(push(payload("M1002")))
        assertNull(push(""))
        assertNull(push(null))
        assertTrue(notificationManager.allNotifications.isEmpty())

        // actions[1] is the second button: the cta text when one is given, else a title chosen by
        // type; type 7 gets no buttons, so actions is null.
        assertEquals("Reply now", push(payload("M1001", cta = "Reply now"))!!.actions[1].title)
        assertEquals("View profiles", push(payload("M1001", type = "4"))!!.actions[1].title)
        assertEquals("View Meeting Details", push(payload("M1001", type = "2"))!!.actions[1].title)
        assertNull(push(payload("M1001", type = "7"))!!.actions)
    }

    @Test
    fun theNewTokenGoesWithTheNextSignIn() {
        service.onNewToken("push-token-42")
        // A token given before sign-in reaches the backend as that member's registerId.
        StandIn.signIn("M1002", "lotus456")
        assertEquals("push-token-42", StandIn.backend.registerId("M1002"))
    }
}
