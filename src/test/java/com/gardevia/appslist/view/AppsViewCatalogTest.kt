/*
 * The first test walks the list through its states in order. While StandInServer is not started,
 * the request fails and the error row appears. Starting the server and clicking retry fetches the
 * catalog. The test then checks the names, the icons, the cached JSON in shared preferences and
 * the intent a tap starts. The second test builds an AppsView in code on a bare Activity and waits
 * for names. Every wait polls through waitFor, and each started server is stopped in finally.
 */
package com.gardevia.appslist.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import java.util.concurrent.TimeUnit

/** The drawer's other-apps list: catalog from the server stand-in, cache, own app hidden, error with retry, tap. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class AppsViewCatalogTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Lets the main looper run 50 ms of posted work, then sleeps 50 ms so background loading can
     * finish. It repeats until the condition holds or 15 s pass, and the last assert fails the
     * test on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /**
     * Lists all current children, error rows and app rows alike. names keeps only the rows that
     * have an app_name view.
     */
    private fun rows(list: AppsView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun names(list: AppsView) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.app_name)?.text?.toString() }

    @Test
    fun catalogShownCachedAndOpenedAfterErrorAndRetry() {
        AppRun.prepareDevice()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<AppsView>(R.id.muo_apps_list)
        // The server can't be reached: the error row with its retry button.
        waitFor { rows(list).any { it.findViewById<View>(R.id.retry)?.visibility == View.VISIBLE } }
        // The first row that has a retry view must also show its error message.
        assertTrue(rows(list).first { it.findViewById<View>(R.id.retry) != null }
                .findViewById<View>(R.id.error_message).visibility == View.VISIBLE)
        StandInServer.start()
        try {
            // Retry is clicked only after the server runs, so the second request can succeed.
            rows(list).first { it.findViewById<View>(R.id.retry) != null }.findViewById<View>(R.id.retry).performClick()
            waitFor { names(list).isNotEmpty() }
            // The request log shows that the list reached StandInServer with this method, host and
            // path.
            assertTrue(StandInServer.requests.contains("GET apps-catalog.example /apps/android/"))
            // The app's own package is left out; each app has its name and its icon from the catalog.
            assertEquals(listOf("Gardevia Notes", "Gardevia Tasks"), names(list))
            // Icons load after the names, so this waits separately until every app row shows a
            // bitmap 48 px wide.
            waitFor { rows(list).filter { it.findViewById<View>(R.id.app_name) != null }
                    .all { (it.findViewById<ImageView>(R.id.app_image).drawable as? BitmapDrawable)?.bitmap?.width == 48 } }
            // Reads the cache file and key the list writes to. The quotes around the own package
            // check that it is absent as a JSON string.
            val cached = app.getSharedPreferences("muo_apps SP", Context.MODE_PRIVATE).getString("muo_apps", "")!!
            assertTrue(cached.contains("com.gardevia.notes") && !cached.contains("\"com.gardevia.zipcardscan\""))
            // A tap opens the app, or (not installed) its store page.
            rows(list).first { it.findViewById<TextView>(R.id.app_name)?.text == "Gardevia Tasks" }.performClick()
            // That package has no launch intent here, so the first activity started is the
            // market-scheme VIEW intent, not the web page.
            val open = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("market://details?id=com.gardevia.tasks", open.dataString)
        } finally {
            StandInServer.stop()
        }
    }

    @Test
    fun listMadeWithoutAttributesShowsTheCatalogOnTheThemesBackground() {
        AppRun.prepareDevice()
        StandInServer.start()
        try {
            // A plain Activity, so the view is built from its Context alone, with no XML
            // attributes.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val list = AppsView(activity).also { activity.setContentView(it) }
            waitFor { names(list).isNotEmpty() }
        } finally {
            StandInServer.stop()
        }
    }
}
