/*
 * Wraps a Context to build notifications for a single channel. On API 26 and above, the
 * constructor creates that channel through a NotificationManager that is fetched lazily and
 * cached. getTestUserChannelNotification returns an unbuilt builder whose title and body are
 * rendered from HTML. Callers then build it and post it, for example through manager.
 */
package com.bridenix.wms.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Build
import android.text.Html
import androidx.annotation.RequiresApi

import com.bridenix.wms.R

class NotificationHelper(base: Context) : ContextWrapper(base) {

    companion object {
        private const val TESTUSER_CHANNEL_ID = "com.bridenix.wms.ADIL"
        private const val TESTUSER_CHANNEL_NAME = "ARCCWMS"
    }


    /**
     * Stays null until manager is first read; this declaration sits above init, so its null
     * initializer runs before createChannel fills it and does not wipe it afterwards.
     */
    var managers: NotificationManager? = null

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel()
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel() {
        val testUserChannel = NotificationChannel(
            TESTUSER_CHANNEL_ID, TESTUSER_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        testUserChannel.enableLights(false)
        testUserChannel.enableVibration(true)
        testUserChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // Android treats creating a channel with an existing ID as an update, so building many
        // helpers does not duplicate the channel.
        manager.createNotificationChannel(testUserChannel)
    }

    val manager: NotificationManager
        get() {
            if (managers == null) {
                managers =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            return managers as NotificationManager
        }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getTestUserChannelNotification(
        title: String?,
        body: String?,
        content: PendingIntent?,
        sound: Uri?
    ): Notification.Builder {
        // The big-text style shows the whole body when the notification is expanded, while
        // setContentText shows the collapsed line.
        val style = Notification.BigTextStyle()
        style.setBigContentTitle(Html.fromHtml(title))
        style.bigText(Html.fromHtml(body))

        // The channel-taking constructor exists only from API 26, where the channel is created.
        val builder: Notification.Builder= (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                Notification.Builder(applicationContext, TESTUSER_CHANNEL_ID) else Notification.Builder(applicationContext))
               .setContentIntent(content)
                .setContentTitle(Html.fromHtml(title))
                .setContentText(Html.fromHtml(body))
                .setStyle(style)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setSound(sound)
                .setAutoCancel(true)

        // On API 26 and above, the channel's settings govern sound, so setSound takes effect only
        // on older versions.
        return builder
    }
}
