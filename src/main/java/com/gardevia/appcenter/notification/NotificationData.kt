/*
 * Carries what is needed to post one notification. The Factory fills it from a push payload map
 * plus the color, intent, icon and channel the app supplies. NotificationHelper then reads it
 * through the get-prefixed properties.
 */
package com.gardevia.appcenter.notification

import android.content.Intent
import com.gardevia.appcenter.AppCenterManager

/**
 * timeStamp defaults to empty. With an empty timeStamp, NotificationHelper stamps the notification
 * with the current time.
 */
data class NotificationData(
    private val id: Int,
    private val title: String,
    private val message: String,
    private val timeStamp: String = "",
    private val color: Int,
    private val imageUrl: String = "",
    private val intent: Intent,
    private val icon: Int,
    private val channelId: String
) {
    val getId: Int
        get() = id
    val getTitle: String
        get() = title
    val getMessage: String
        get() = message
    val getTimeStamp: String
        get() = timeStamp
    val getColor: Int
        get() = color
    val getIntent: Intent
        get() = intent
    val getIcon: Int
        get() = icon
    val getChannelId: String
        get() = channelId

    companion object Factory {
        fun fromPushData(
            data: Map<String, Any?>, appHandleData:
            AppCenterManager.ACHandleData
        ): NotificationData {

            // The value is turned into text before parsing, so the Int 7 and the String "7" both
            // yield 7. A missing key becomes the text "null", and toInt then throws
            // NumberFormatException.
            val id = "${data["notification_id"]}".toInt()
            // A missing title or message likewise becomes the text "null" rather than an empty
            // string.
            val title = "${data["title"]}"
            val message = "${data["message"]}"
            val color = appHandleData.color
            val intent = appHandleData.intent
            val icon = appHandleData.icon
            val channelId = appHandleData.channelId

            return NotificationData(
                id,
                title,
                message,
                color = color,
                intent = intent,
                icon = icon,
                channelId = channelId
            )
        }
    }
}
