package com.gardevia.zipcardscan.fcm

import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import com.gardevia.zipcardscan.AppRun
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.util.concurrent.TimeUnit

/**
 * New tokens (start-up's registration, onNewToken) are sent to the server's /ping. A class of its own: the app's
 * Volley queue is made once per process, so it must first be made in a test that has the server.
 */
@RunWith(RobolectricTestRunner::class)
class FCMTokenPingTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun service(): FCMService {
        AppRun.prepareDevice()
        return Robolectric.buildService(FCMService::class.java).create().get()
    }

    private fun waitForPings(count: Int) {
        // Polls for up to 15 s, letting the main looper run so queued requests go out.
        val end = System.currentTimeMillis() + 15000
        while (StandInServer.pings.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    @Test
    fun newTokensAreSentToPingWithAppTokenAndroidIdAndPlatform() {
        AppRun.prepareDevice()
        StandInServer.start()
        try {
            // Cleared so that only pings sent during this test are counted.
            StandInServer.pings.clear()
            // Start-up's registration sends the instance token once the main looper runs.
            waitForPings(1)
            service().onNewToken("token-from-firebase")
            waitForPings(2)
            val pings = StandInServer.pings.map { JSONObject(it) }
            // Start-up registers this instance token, so it must be one of the two pings.
            val instanceToken = FirebaseInstanceId.getInstance().instanceId.result!!.token
            // Compared as a set because the two pings may arrive in either order.
            assertEquals(setOf("token-from-firebase", instanceToken), pings.map { it.getString("firebase_token") }.toSet())
            pings.forEach {
                assertEquals(app.packageName, it.getString("app_id"))
                // Both paths send the same device_token, app_id and platform.
                assertEquals("5a1e0c0ffee0d00d", it.getString("device_token"))
                assertEquals("android", it.getString("platform"))
            }
            // A null token is not sent.
            service().onNewToken(null)
            // An absent ping cannot be waited for, so a short pause and then a count is the whole
            // check.
            Thread.sleep(300)
            assertEquals(2, StandInServer.pings.size)
        } finally {
            StandInServer.stop()
        }
    }
}
