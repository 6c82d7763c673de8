/*
 * Feeds RemoteMessage data maps straight to FCMService.onMessageReceived and reads back what the
 * shadow NotificationManager recorded. service() prepares the device through AppRun before
 * building and creating the service, so each test calls it first. The first test checks the
 * channel, title, text, big text, tap target and notification id. The second checks that malformed
 * messages post nothing.
 */
package com.gardevia.zipcardscan.fcm

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AppCenter pushes become notifications on ZipCardsChannel; others post nothing. */
@RunWith(RobolectricTestRunner::class)
class FCMServiceJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read returns the notifications posted so far rather than a
     * snapshot taken at construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun service(): FCMService {
        AppRun.prepareDevice()
        return Robolectric.buildService(FCMService::class.java).create().get()
    }

    @Test
    fun appCenterPushPostsANotificationThatOpensMainActivity() {
        service().onMessageReceived(RemoteMessage(mapOf("type" to "news", "origin" to "appcenter",
                "notification_id" to "7", "title" to "Hello", "message" to "World")))
        val posted = notifications.single()
        assertEquals("ZipCardsChannel", posted.channelId)
        assertEquals("Hello", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("World", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("World", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        // getNotification(7) finds the notification, so the notification_id value "7" is the id it
        // was posted under.
        assertEquals(posted, shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7))
    }

    @Test
    fun pushesThatFailValidationOrCarryNoIdPostNothing() {
        val service = service()
        // Each map breaks something: no type, origin or id; a different origin; no type; a
        // non-numeric id; or nothing at all.
        listOf(mapOf("title" to "Hello", "message" to "World"),
                mapOf("type" to "news", "origin" to "elsewhere", "notification_id" to "1", "message" to "World"),
                mapOf("origin" to "appcenter", "notification_id" to "2", "message" to "World"),
                mapOf("type" to "news", "origin" to "appcenter", "notification_id" to "x", "message" to "World"),
                emptyMap()).forEach { service.onMessageReceived(RemoteMessage(it)) }
        assertTrue(notifications.isEmpty())
    }
}
