/*
 * Helpers used by NotificationHelper. They cover the Oreo check that decides whether channels
 * apply, the local push broadcast, the default notification sound, builder creation and parsing of
 * text timestamps.
 */
package com.gardevia.appcenter.notification

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import java.text.ParseException
import java.text.SimpleDateFormat

object NotificationUtils {
    /**
     * Receivers must register for this same action string to get the broadcast.
     */
    private val broadcastAction = "com.gardevia.util.PUSH_NOTIFICATION"

    val isOreoOrNewer: Boolean
        get() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

    fun sendPushBroadcast(context: Context) {
        val intent = Intent()
        intent.action = broadcastAction
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    val defaultSoundUri: Uri
        get() {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }

    fun createBuilder(
        context: Context,
        channelId: String
    ): NotificationCompat.Builder {
        // The constructor that takes a channel id is used only from Oreo, where channels exist.
        return if (isOreoOrNewer) {
            NotificationCompat.Builder(context, channelId)
        } else {
            NotificationCompat.Builder(context)
        }
    }

    fun parseTimestamp(timeStamp: String): Long {
        // The string is parsed with the device's default locale and time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return try {
            val date = simpleDateFormat.parse(timeStamp)
            return date.time
        } catch (e: ParseException) {
            e.printStackTrace()
            0
        }
    }

}
