/*
 * Receives push messages and token updates from Firebase Cloud Messaging. onNewToken stores the
 * token under TOKEN_ID, the key both login view models read when they build request bodies.
 * onMessageReceived parses the data payload as JSON. Only when its receiverid equals the stored
 * MATRIID does sendNotification parse the payload again and post a notification that opens
 * SplashActivity with the payload fields as extras. The message count and the last notification id
 * live in fields that sendNotification reads, and the cached notification manager is also
 * published through ConstantsNew.NOTIFICATION.
 */
package com.pelralor.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import app.api.ApiClient
import com.pelralor.R
import com.pelralor.common.ConstantsNew
import com.pelralor.login.SplashActivity
import com.pelralor.storage.SharedDataFile
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar

class FirebaseInstantMessagingService : FirebaseMessagingService() {
    /**
     * Counts messages since this service instance was created, including ones that are not shown,
     * and sets how many times the PendingIntent loop in sendNotification runs.
     */
    var notification_count: Int = 0
    var notification_id = 0
    private var isTimerCalledBool = false
    var notifManager: NotificationManager? = null
    protected var smallIcon: Int = 0
    protected var bm: Bitmap? = null
    protected var stackBuilder: TaskStackBuilder? = null
    protected var CHANNEL_ID = "0"
    protected var CHANNEL_NAME = "Assisted App"

    override fun onNewToken(token: String) {
        Log.d("Refreshed token: ", token)
        SharedDataFile.sharedDataContext().savePref(ConstantsNew.TOKEN_ID, token, 1);
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("remoteMessage", remoteMessage.toString())
        notification_count++
        var c = Calendar.getInstance()
        // The id is the current time in milliseconds cut to Int, keeping only the low 32 bits, so
        // it can be negative; a time of 4294967296 + 5 ms gives 5.
        notification_id = c.timeInMillis.toInt()
        if (remoteMessage.data.isNotEmpty()) {
            isTimerCalledBool = false
            // Any failure while parsing the payload or building the notification is caught here
            // and only printed, so that message shows nothing.
            try {
                // Only notify when the payload is addressed to the logged-in user
                if (remoteMessage.data["payload"] != null && remoteMessage.data["payload"] != ""
                    && ApiClient.getInstance().createGson().fromJson(remoteMessage.data["payload"], PushNotificationParser::class.java).receiverid ==
                    SharedDataFile.sharedDataContext().getPref(ConstantsNew.MATRIID, "")) {
                    sendNotification(remoteMessage.data["payload"] as String)
                    Log.d("WebRTC_Check", "FirebaseInstantMsgSer-115" + remoteMessage.data["payload"])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun sendNotification(payload: String) {

        val gson = ApiClient.getInstance().createGson()

        val response: PushNotificationParser = gson.fromJson(payload, PushNotificationParser::class.java)

        // notifManager is cached across messages and is the one that posts; the local
        // notificationManager is fetched anew each time and only creates the channel.
        if (notifManager == null) {
            notifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            // Notification channels exist from Android O; creating a channel whose id already
            // exists only updates its name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                notificationManager.createNotificationChannel(notificationChannel)
            }

        } catch (e: Exception) {
            // On failure the channel fields are set back to their initial values, so the builder
            // below still uses id "0".
            CHANNEL_ID = "0"
            CHANNEL_NAME = "Assisted App"
            e.printStackTrace()
        }

        // messagetype is put under both "messageType" and "messagetype"; the notification id
        // travels with the other extras.
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra(ConstantsNew.FROM_PUSH_NOTIFICATION,true)
        intent.putExtra("messageType",response.messagetype)
        intent.putExtra("receiverid",response.receiverid)
        intent.putExtra("senderid", response.senderid)
        intent.putExtra("sendername",response.sendername)
        intent.putExtra("images",response.images)
        intent.putExtra("message", response.message)
        intent.putExtra("receivedate", response.receivedate)
        intent.putExtra("messagetype", response.messagetype)
        intent.putExtra("landing", response.landing)
        intent.putExtra("notification_id", notification_id)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // smallIcon and bm are assigned several times; only the last values count,
        // notification_logo for the small icon and the bitmap of R.drawable.notification.
        smallIcon = R.drawable.notification_logo

        bm = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)

        smallIcon = R.drawable.launcher_color_44

        smallIcon = R.drawable.notification_logo

        val imageDrawable = ContextCompat.getDrawable(this, R.drawable.notification)
        // The cast holds only if R.drawable.notification is a bitmap resource; any other drawable
        // throws here, the catch in onMessageReceived prints it, and nothing is posted.
        val bitmap = (imageDrawable as BitmapDrawable).bitmap
        bm = bitmap

        val bigNotiticationStyle = NotificationCompat.BigTextStyle()
        bigNotiticationStyle.bigText(response.message)

        var pendingIntent: PendingIntent? = null
        val builder = NotificationCompat.Builder(this,CHANNEL_ID)

        // FLAG_IMMUTABLE exists from Android M, and from Android S a PendingIntent must state
        // whether it is mutable.
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The loop below always runs at least twice and replaces this PendingIntent with request
        // code 1251, so the builder never uses it.
        pendingIntent = PendingIntent.getActivity(this, 1251, intent, flags)

        stackBuilder = TaskStackBuilder.create(this)
        stackBuilder!!.addNextIntent(intent)

        // The loop runs notification_count + 1 times, for example 4 times on the third message. Only the last
        // PendingIntent is kept, and it serves as the content intent and every action.
        for (index in 0..notification_count) {
            val bundle = Bundle()
            bundle.putString("msg1", response.message)
            bundle.putInt("count1", index)

            // The action, the notification id and the receiver id joined by "~~", makes the intent
            // differ under Intent.filterEquals, so its PendingIntent is not matched to one from
            // another notification.
            intent.action = notification_id.toString() + "~~" + response.receiverid
            // The request code is the current time cut to Int as well; with FLAG_UPDATE_CURRENT, a
            // matching earlier PendingIntent takes the new extras.
            val requestID = (System.currentTimeMillis()).toInt()

            // The bundle is passed as the options argument of getPendingIntent, not as intent
            // extras.
            pendingIntent = stackBuilder!!.getPendingIntent(requestID, flags, bundle)
        }

        builder.setContentTitle(response.title)
        builder.setContentText(response.message)
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setSmallIcon(smallIcon)
        builder.setLargeIcon(bitmap)
        builder.setStyle(bigNotiticationStyle)




        // A non-empty cta gives a button with that text, messagetype "1" or "4" gives "View
        // profiles", "2" or "3" gives "View Meeting Details", and any other type gets no buttons;
        // for example, an empty cta with type "3" shows a blank action, then "View Meeting
        // Details". Every branch adds the blank-titled action first, and every action opens the
        // same PendingIntent as a tap.
        if (response.cta != null && response.cta != ""){
            builder.addAction(0, " ", pendingIntent)
            builder.addAction(0, response.cta, pendingIntent)
            builder.build()
        } else if (response.messagetype == "1" || response.messagetype == "4") {
            builder.addAction(0, " ", pendingIntent)
            builder.addAction(0, "View profiles", pendingIntent)
            builder.build()
        } else if (response.messagetype == "3" || response.messagetype == "2") {
            builder.addAction(0, " ", pendingIntent)
            builder.addAction(0, "View Meeting Details", pendingIntent)
            builder.build()
        }

        // This build includes any actions added above, and posting under notification_id keeps
        // each message as its own notification unless two share the same truncated time.
        val notificationInfo = builder.build()
        ConstantsNew.NOTIFICATION = notifManager
        notifManager?.notify(notification_id, notificationInfo)
    }

    private val notificationIcon: Int
        get() = R.drawable.ic_launcher
}
