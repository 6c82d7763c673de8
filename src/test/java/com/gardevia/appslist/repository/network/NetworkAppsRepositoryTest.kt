package com.gardevia.appslist.repository.network

import android.app.Application
import android.os.Looper
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.repository.AppsDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkAppsRepositoryTest {

    @Before
    fun startServer() = StandInServer.start()

    @After
    fun stopServer() = StandInServer.stop()

    @Test
    fun loadsTheCatalogsAppsLeavingOutTheIgnoredOnes() {
        var loaded: ArrayList<AppItem>? = null
        var error: String? = null

        NetworkAppsRepository(RuntimeEnvironment.getApplication()).loadApps(arrayListOf("com.gardevia.zipcardscan"),
                object : AppsDataSource.Callback {
                    override fun onSuccess(apps: ArrayList<AppItem>) { loaded = apps }
                    override fun onError(message: String) { error = message }
                })
        // Volley answers on the main looper.
        val end = System.currentTimeMillis() + 20_000
        while (loaded == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(null, error)
        assertEquals(listOf("Gardevia Notes" to "com.gardevia.notes", "Gardevia Tasks" to "com.gardevia.tasks"),
                loaded!!.map { it.title to it.id })
        assertEquals("https://apps-catalog.example/icons/notes.png", loaded!![0].image)
        assertEquals("https://play.google.com/store/apps/details?id=com.gardevia.notes", loaded!![0].url)
    }
}
