/*
 * Robolectric tests that build MainActivity through an ActivityController, pump the main looper
 * and draw frames so drawer and pager moves finish, then click views by id and check the drawer,
 * the pager page, the selection markers, the capture camera's detection flag, the files under
 * filesDir, started intents, shown dialogs and log lines. Each test calls launch() before touching
 * activity, drawer or pager, because all three read the lateinit controller. Tracker, topic and
 * analytics checks read ShadowLog by tag. The rating tests find the dialog by its "Rate now" text
 * and keep the last ask under the preference "rate_asked_date".
 */
package com.gardevia.zipcardscan.presentation.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardevia.analytics.Analytics
import com.gardevia.core.util.SharedPrefsHelper
import com.gardevia.documentdetection.scan.CameraSurfaceView
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** The main screen's jobs (start-up, drawer, tabs, capture states, stale crops), Settings, rating and analytics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class MainScreenJobsTest {

    /**
     * The Robolectric application, used for filesDir, shared preferences and the queue of started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by launch(), and set again on each later launch, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller on every access, so after recreate() or a new launch it gives
     * the current instance, not a destroyed one.
     */
    private val activity get() = controller.get()

    @Before
    fun boot() {
        AppRun.prepareDevice()
    }

    private fun launch(): MainActivity {
        // setup() takes the activity through create, start, post-create, resume and visible;
        // settle then runs the work those steps posted.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return activity
    }

    /** Runs the main looper and draws frames, so the drawer and pager move on as on a device. */
    private fun settle() {
        // A one-pixel target is enough, because only the draw pass is needed; 30 rounds of 50 ms
        // give the looper 1.5 s of clock time.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(30) {
            // Advancing the paused looper's clock runs the messages due in that window, such as
            // animation steps.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            activity.window.decorView.draw(frame)
        }
    }

    private fun click(id: Int) {
        // performClick calls the listener directly without touch events, and settle lets the
        // drawer or pager finish moving before any assertion.
        activity.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Both are looked up on each access, so they follow the activity after recreate() or a
     * relaunch.
     */
    private val drawer get() = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private val pager get() = activity.findViewById<ViewPager>(R.id.main_view_pager)

    /**
     * Collects, depth first, the text of every TextView (Buttons included) in the tree; other leaf
     * views add nothing. A dialog with a title and one button gives [title, "Rate now"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Picks the first recorded dialog that is still showing and has a text exactly equal to "Rate
     * now"; null means it was dismissed or never shown.
     */
    private fun ratingDialog(): Dialog? = ShadowDialog.getShownDialogs()
            .firstOrNull { it.isShowing && "Rate now" in texts(it.window!!.decorView) }

    /**
     * daysAgo(1) formats the moment 24 hours before now in the pattern the test writes into
     * "rate_asked_date".
     */
    private fun daysAgo(days: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())))

    @Test
    fun startUpSetsUpRealmTrackersTopicAndToken() {
        launch()
        // defaultConfiguration is a private static field, hence get(null); its private name field
        // is read the same way, so this depends on Realm's field names.
        val config = Realm::class.java.getDeclaredField("defaultConfiguration").apply { isAccessible = true }.get(null)
        assertEquals("app-base.realm", config.javaClass.getDeclaredField("name").apply { isAccessible = true }.get(config))
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").any { it.msg == "Subscribed to topic com.gardevia.zipcardscan" })
        // The trackers are set up: the first tab's event reaches both stand-ins.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "Event Menu Scan" })
        assertTrue(ShadowLog.getLogsForTag("Answers").any { it.msg == "Custom event Menu Scan {}" })
    }

    @Test
    fun drawerOpensFromEachTabsMenuButtonAndCloses() {
        launch()
        // Each pair holds a drawer item and the menu button on the page that item opens.
        val tabs = listOf(R.id.nav_scan to R.id.fragment_capture_open_menu, R.id.nav_list to R.id.fragment_card_list_menu,
                R.id.nav_settings to R.id.fragment_settings_menu)
        for ((nav, menu) in tabs) {
            // The items sit in the drawer, so it is opened before each tap; picking an item must
            // close it again.
            drawer.openDrawer(Gravity.START)
            settle()
            click(nav)
            assertFalse(drawer.isDrawerOpen(Gravity.START))
            click(menu)
            assertTrue(drawer.isDrawerOpen(Gravity.START))
            click(R.id.nav_close)
            assertFalse(drawer.isDrawerOpen(Gravity.START))
        }
    }

    @Test
    fun navItemsSwitchThePageAndMarkTheSelectedItem() {
        launch()
        // Each triple holds a drawer item, the pager index it must show and the marker that must
        // be visible; nav_list comes first so the loop starts by leaving the default page 0.
        val items = listOf(Triple(R.id.nav_list, 1, R.id.nav_list_selected), Triple(R.id.nav_settings, 2, R.id.nav_settings_selected),
                Triple(R.id.nav_scan, 0, R.id.nav_scan_selected))
        for ((nav, page, marker) in items) {
            click(nav)
            assertEquals(page, pager.currentItem)
            for (other in listOf(R.id.nav_scan_selected, R.id.nav_list_selected, R.id.nav_settings_selected)) {
                // Exactly one marker is visible, the one for the chosen item.
                assertEquals(other == marker, activity.findViewById<View>(other).visibility == View.VISIBLE)
            }
            // The chosen item is disabled, so it cannot be tapped again while its page is shown.
            assertFalse(activity.findViewById<View>(nav).isEnabled)
        }
    }

    @Test
    fun navItemsWorkAfterTheScreenIsRecreated() {
        launch()
        click(R.id.nav_list)
        // The page is not kept across recreation: the new activity starts on page 0, and the next
        // tap shows that the drawer items work on the new views.
        controller.recreate()
        settle()
        assertEquals(0, pager.currentItem)
        click(R.id.nav_settings)
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun capturePresenterHearsThePanelStates() {
        launch()
        val camera = activity.findViewById<CameraSurfaceView>(R.id.fragment_capture_camera)
        // Detection is on only while the Scan page shows with the drawer closed: opening the
        // drawer turns it off, closing turns it on, and it stays off on another tab until Scan is
        // chosen again.
        assertTrue(camera.isDetectionEnabled())
        click(R.id.fragment_capture_open_menu)
        assertFalse(camera.isDetectionEnabled())
        click(R.id.nav_close)
        assertTrue(camera.isDetectionEnabled())
        click(R.id.fragment_capture_open_menu)
        click(R.id.nav_list)
        assertFalse(camera.isDetectionEnabled())
        click(R.id.fragment_card_list_menu)
        click(R.id.nav_scan)
        assertTrue(camera.isDetectionEnabled())
    }

    @Test
    fun staleCropsRemovedOnResume() {
        // Setup: saved holds card1.jpg, crop holds folders card1 and card2 plus a loose file;
        // after the resume only the folder matching a saved file is expected to remain.
        File(app.filesDir, "saved").mkdirs()
        File(app.filesDir, "saved/card1.jpg").writeText("x")
        listOf("crop/card1/a.jpg", "crop/card2/a.jpg").forEach { File(app.filesDir, it).apply { parentFile.mkdirs(); writeText("x") } }
        File(app.filesDir, "crop/loose.jpg").writeText("x")
        launch()
        assertTrue(File(app.filesDir, "crop/card1/a.jpg").exists())
        assertFalse(File(app.filesDir, "crop/card2").exists())
        assertFalse(File(app.filesDir, "crop/loose.jpg").exists())
        // Without a saved folder every crop goes.
        File(app.filesDir, "saved").deleteRecursively()
        // Pausing and resuming runs the clean-up again; the crop folder itself remains, empty, so
        // list() is not null.
        controller.pause().resume()
        assertEquals(0, File(app.filesDir, "crop").list()!!.size)
    }

    @Test
    fun settingsTabShowsVersionMailsSharesAndOpensTheMenu() {
        launch()
        click(R.id.fragment_capture_open_menu)
        click(R.id.nav_settings)
        assertEquals("v1.0.4", activity.findViewById<TextView>(R.id.fragment_settings_version).text.toString())
        click(R.id.fragment_settings_contact_us)
        // nextStartedActivity removes the intent it returns, so the next call sees the share
        // chooser.
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.isNotEmpty())
        click(R.id.fragment_settings_share_this_app)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(app.packageName))
        click(R.id.fragment_settings_menu)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        // containsAll ignores order and any other logged events.
        assertTrue(ShadowLog.getLogsForTag("Answers").map { it.msg }.containsAll(listOf(
                "Custom event Settings Contact {}", "Custom event Settings Share {}", "Custom event Settings Menu {}")))
    }

    @Test
    fun rateUsShowsTheDialogRatingCallsBackAndPauseDismisses() {
        launch()
        click(R.id.fragment_capture_open_menu)
        click(R.id.nav_settings)
        click(R.id.fragment_settings_rate_us)
        val dialog = ratingDialog()
        assertNotNull(dialog)
        // The fragment is found by type; its private ratingDialog field is read by reflection and
        // is non-null while the dialog is held.
        val settings = activity.supportFragmentManager.fragments.first { it is com.gardevia.zipcardscan.presentation.settings.SettingsFragment }
        val subscription = settings.javaClass.getDeclaredField("ratingDialog").apply { isAccessible = true }
        assertNotNull(subscription.get(settings))
        // "Rate now": the store page opens and onRate clears the fragment's hold on the dialog.
        dialog!!.window!!.decorView.let { root -> generateSequence(listOf(root)) { level -> level.flatMap { v ->
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() } }
                .takeWhile { it.isNotEmpty() }.flatten().first { it is TextView && it.text == "Rate now" }.performClick() }
        // The walk above visits the dialog's views level by level, stops at the first empty level
        // and clicks the TextView reading "Rate now"; settle runs the click's work before the
        // checks.
        settle()
        assertFalse(dialog.isShowing)
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        assertNull(subscription.get(settings))
        // A second tap shows a new dialog, and pausing the activity must dismiss it.
        click(R.id.fragment_settings_rate_us)
        assertNotNull(ratingDialog())
        controller.pause()
        assertNull(ratingDialog())
    }

    @Test
    fun launchAsksForARatingOnlyADayAfterTheFirstAsk() {
        launch()
        // The first launch stores the date and shows nothing.
        assertNull(ratingDialog())
        // The first launch writes a non-empty date.
        val asked = SharedPrefsHelper.getString(app, "rate_asked_date")
        assertTrue(asked.isNotEmpty())
        // Full teardown, so the next launch() builds a new activity that runs the launch check
        // again.
        controller.pause().stop().destroy()
        launch()
        assertNull(ratingDialog())
        // A launch on the same day leaves the stored date as it was.
        assertEquals(asked, SharedPrefsHelper.getString(app, "rate_asked_date"))
        controller.pause().stop().destroy()
        // A day later the launch shows it, counts again from now, and pausing dismisses it.
        SharedPrefsHelper.putValue(app, "rate_asked_date", daysAgo(1))
        launch()
        assertNotNull(ratingDialog())
        // daysSince of the new value is 0, so showing the dialog rewrote the date to now.
        assertEquals(0, com.gardevia.core.util.DateUtils.daysSince(SharedPrefsHelper.getString(app, "rate_asked_date")))
        controller.pause()
        assertNull(ratingDialog())
    }

    @Test
    fun analyticsEventsReachTheTrackersWithNamesAndAttributes() {
        launch()
        click(R.id.fragment_capture_open_menu)
        click(R.id.nav_list)
        // Opening the menu from the Scan page logs "Scanner Menu"; choosing List logs "Menu List".
        assertTrue(ShadowLog.getLogsForTag("Answers").any { it.msg == "Custom event Scanner Menu {}" })
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "Event Menu List" })
        // The key "mode" appears twice and the later pair wins, so both trackers log only mode=on.
        Analytics.logEvent("Scanner Flash", Analytics.pairsToMap("mode" to "auto", "mode" to "on"))
        assertTrue(ShadowLog.getLogsForTag("Answers").any { it.msg == "Custom event Scanner Flash {mode=on}" })
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "Event Scanner Flash mode=on" })
    }
}
