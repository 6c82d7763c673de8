/*
 * Posts a NotificationData as a system notification. showNotification skips empty messages and
 * makes sure the channel exists on Oreo and newer. It wraps the data's intent in a PendingIntent
 * keyed by the notification id and sends an in-process broadcast while the app is in the
 * foreground. It then passes a channel-aware builder to buildNotification, which fills it in and
 * posts it under that same id.
 */
package com.gardevia.appcenter.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.content.Context
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.gardevia.appcenter.util.isAppInBackground
import com.gardevia.common.ColorResolver
import java.util.Date

object NotificationHelper {

    fun showNotification(context: Context, data: NotificationData) {
        // An empty message posts nothing and sends no broadcast.
        if (data.getMessage.isEmpty()) {
            return
        }
        Log.d("ololo", "Notification manager show notification")
        ensureChannel(context, data.getChannelId)

        // This changes the Intent object held in data and replaces any flags it had. If the target
        // activity is already in the task, the activities above it are cleared and it receives the
        // intent instead of being recreated.
        data.getIntent.flags = (FLAG_ACTIVITY_CLEAR_TOP or
                FLAG_ACTIVITY_SINGLE_TOP)

        // Using the notification id as the request code keeps the PendingIntents of different ids
        // apart. FLAG_CANCEL_CURRENT cancels an earlier one with the same id, so the new intent's
        // extras take effect.
        val intent = PendingIntent.getActivity(
            context,
            data.getId, data.getIntent,
            FLAG_CANCEL_CURRENT
        )

        // Local listeners are told only when isAppInBackground returns false. The notification is
        // posted either way.
        if (!isAppInBackground(context))
            NotificationUtils.sendPushBroadcast(context)

        val builder = NotificationUtils.createBuilder(context, data.getChannelId)

        buildNotification(context, builder, data, intent)
    }

    private fun ensureChannel(context: Context, channelId: String) {
        if (NotificationUtils.isOreoOrNewer) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // If a channel with this id already exists, the method returns early and that channel
            // is left unchanged.
            notificationManager.notificationChannels.forEach {
                if (it.id == channelId) {
                    return
                }
            }

            // The channel id is also used as the name the user sees.
            val channel = NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_HIGH
            )

            channel.enableLights(true)

            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(
        context: Context,
        builder: NotificationCompat.Builder,
        data: NotificationData,
        intent: PendingIntent
    ) {
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(data.getMessage)

        val color = ColorResolver.resolveColor(builder.mContext, data.getColor)
        builder
            .setColor(color)
            .setSmallIcon(data.getIcon)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .setSound(NotificationUtils.defaultSoundUri)
            .setStyle(bigTextStyle)

        // The timestamp may be epoch milliseconds, a "yyyy-MM-dd HH:mm:ss" string, or empty. For
        // example, "1500" is used as 1500 ms, a non-numeric string goes to parseTimestamp, and
        // empty means now.
        val timeStamp = data.getTimeStamp.toLongOrNull()
        if (timeStamp != null) {
            builder.setWhen(timeStamp)
        } else {
            if (data.getTimeStamp.isNotEmpty()) {
                builder.setWhen(NotificationUtils.parseTimestamp(data.getTimeStamp))
            } else {
                builder.setWhen(Date().time)
            }
        }

        builder.setContentText(data.getMessage)

        // Without a title, the builder sets no content title.
        if (data.getTitle.isNotEmpty()) {
            builder.setContentTitle(data.getTitle)
        }

        val notification = builder.build()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(data.getId, notification)
    }

}
