/*
 * Turns each incoming Firebase data message into a system notification that opens HomePageActivity
 * with the extra name set to notification. onMessageReceived picks the path by Android version: on
 * API 26 and above NotificationHelper builds the notification, and below that
 * NotificationCompat.Builder is used directly. Both paths read title, body and badge from the
 * message's data map and treat a missing title or body as an empty string. When badge is present,
 * both send its value as a local broadcast under NOTIFICATIONICONCHANGE.
 */
package com.bridenix.wms.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.Html
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bridenix.wms.R
import com.bridenix.wms.activities.HomePageActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Intent action strings for local broadcasts; of these, only NOTIFICATIONICONCHANGE is sent in
     * this class.
     */
    companion object {
        private val TAG = "MyFirebaseMsgService"

        val NOTIFICATIONICONCHANGE = "packageName.notification"
        var ACTION_BROADCAST = "packageName.broadcast"
        var ACTION_JOB_UPDATE = "packageName.jobupdate"
        var TICKET_DETAIL_UPDATE = "packageName.ticketdetailupdate"
        var ONDEMANDJOBUPDATE = "packageName.ondemandjobupdate"
        var ONCONTRACTUPDATE = "packageName.oncontractupdate"
        var LOCATION_UPDATE = "packageName.locationupdate"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Any failure while building or posting the notification, such as a bad data value, is
        // printed and dropped, so the sender log below still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendNotificationAPI26(remoteMessage)

            } else {
                sendNotification(remoteMessage)

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        Log.d(TAG, "From: " + remoteMessage.from)
    }

    private fun sendNotificationAPI26(remoteMessage: RemoteMessage) {

        // The data map holds only string values, so getString works for every key, including
        // badge.
        val jsonObject = JSONObject(remoteMessage.data)
        Log.d("India", "Abc ")
        // Here HTML in title and body is reduced to plain text before reaching NotificationHelper;
        // the older path keeps the raw markup and converts it in the builder.
        val title = if (jsonObject.has("title"))
            Html.fromHtml(jsonObject.getString("title")).toString() else ""
        val body = if (jsonObject.has("body"))
            Html.fromHtml(jsonObject.getString("body")).toString() else ""

        // Tell listeners to update the notification badge count
        if (jsonObject.has("badge")) {
            val intent = Intent(NOTIFICATIONICONCHANGE)
            intent.putExtra("notificationchange", "changedIcon")
            intent.putExtra("count", jsonObject.getString("badge"))
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }

        val context = this
        val notificationHelper: NotificationHelper
        val intent = Intent(context, HomePageActivity::class.java)
        intent.putExtra("name", "notification")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        val notificationSoundUri = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        notificationHelper = NotificationHelper(context)
        val notification = notificationHelper.getTestUserChannelNotification(
            title, body, pendingIntent, notificationSoundUri
        )
        val random = Random()
        // A random id gives each message its own notification instead of replacing the last one;
        // two messages that draw the same id still overwrite each other.
        notificationHelper.manager.notify(random.nextInt(), notification.setAutoCancel(true).build())

    }


    private fun sendNotification(remoteMessage: RemoteMessage) {

        val jsonObject = JSONObject(remoteMessage.data)
        Log.d("India", "Abc ")
        val title = if (jsonObject.has("title"))
            jsonObject.getString("title") else ""
        val body = if (jsonObject.has("body"))
            jsonObject.getString("body") else ""

        // Tell listeners to update the notification badge count
        if (jsonObject.has("badge")) {
            val intent = Intent(NOTIFICATIONICONCHANGE)
            intent.putExtra("notificationchange", "changedIcon")
            intent.putExtra("count", jsonObject.getString("badge"))
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }

        val intent = Intent(this, HomePageActivity::class.java)
        intent.putExtra("name", "notification")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Only this older path adds the title as the customer extra.
        intent.putExtra("customer", title)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The expanded bigText gets the raw body, so markup appears there as written, while the
        // collapsed text shows it rendered.
        val notificationBuilder = NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(Html.fromHtml(title))
            .setContentText(Html.fromHtml(body))
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(body))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each new message replace the previous notification on these older
        // versions.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    private fun sendRegistrationToServer(token: String) {
    }
}
