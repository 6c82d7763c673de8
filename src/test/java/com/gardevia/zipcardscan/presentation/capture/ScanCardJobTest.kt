/*
 * Drives MainActivity's Scan tab under Robolectric with native graphics and a fixed screen size.
 * setUp prepares the device, resets the app's process-wide stores with SavedCards.newProcess, and
 * grants camera and storage permissions. It also points the camera.picture system property at a
 * generated card JPEG, which tearDown clears. The capture tests turn the main looper until an
 * EditCardActivity start is recorded, then check the photo it was given. The flash tests read the
 * button icon and the Camera log tag to see which mode is applied.
 */
package com.gardevia.zipcardscan.presentation.capture

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentActivity
import android.view.View
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.TimeUnit

/** The Scan tab: the camera's picture (auto-capture, shutter) or a gallery picture opens the edit screen; the flash modes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanCardJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // With its defaults, picture() draws the card from (800/8, 560/6) = (100, 93) to (800*7/8,
        // 560*5/6) = (700, 466) in integer maths, which the auto-capture test checks within 12 px.
        val card = File.createTempFile("card", ".jpg").apply { deleteOnExit(); writeBytes(SavedCards.picture()) }
        // The file's path is handed over through the camera.picture system property, and tearDown
        // clears it so it does not reach later tests.
        System.setProperty("camera.picture", card.path)
    }

    @After
    fun tearDown() {
        System.clearProperty("camera.picture")
    }

    private fun startScanTab(): FragmentActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 300 ms of looper time lets the tab's posted start-up work run before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        return main
    }

    /** The photo the edit screen was opened with, once it is (the main looper turns as [turn] says meanwhile). */
    private fun editedPhoto(turn: () -> Unit): CardPhoto {
        val end = System.currentTimeMillis() + 20000
        // peekNextStartedActivity leaves the recorded intent in place so the loop can keep
        // polling, and nextStartedActivity then takes it.
        while (shadowOf(app).peekNextStartedActivity()?.component?.className != EditCardActivity::class.java.name
                && System.currentTimeMillis() < end) { turn(); Thread.sleep(20) }
        val photo = EditCardActivity.getCardPhoto(shadowOf(app).nextStartedActivity)!!
        // The path is relative to filesDir, must lie under camera/ and must exist there; the path
        // itself is the assertion's message.
        assertTrue(photo.path, photo.path.startsWith("camera/") && File(app.filesDir, photo.path).exists())
        return photo
    }

    @Test
    fun autoCaptureOpensEditScreenWithThePhotoCroppedToTheCard() {
        startScanTab()
        // Each turn advances the looper clock by 50 ms, so delayed work such as the auto-capture
        // countdown can come due.
        val photo = editedPhoto { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS) }
        // The card of the 800x560 picture spans (100,93)-(700,467).
        assertEquals(100.0, photo.rectangle.topLeft.first.toDouble(), 12.0)
        assertEquals(93.0, photo.rectangle.topLeft.second.toDouble(), 12.0)
        assertEquals(700.0, photo.rectangle.bottomRight.first.toDouble(), 12.0)
        assertEquals(467.0, photo.rectangle.bottomRight.second.toDouble(), 12.0)
    }

    @Test
    fun shutterTakesThePictureAtOnce() {
        startScanTab().findViewById<View>(R.id.capture_btn).performClick()
        // The clock stands still, so the 3 s auto-capture countdown can't be what takes it.
        editedPhoto { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun galleryPictureGoesTheCameraPicturesWay() {
        // The property is cleared so that this test's photo comes from the file written to the
        // public Pictures folder.
        System.clearProperty("camera.picture")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File(pictures, "card.jpg").writeBytes(SavedCards.picture())
        val main = startScanTab()
        main.findViewById<View>(R.id.fragment_capture_gallery).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Taps the first cell of the picker dialog that the gallery button opened.
        SavedCards.pickFirstPicture(main)
        editedPhoto { shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS) }
    }

    @Test
    fun flashButtonCyclesTheModesAndIsRememberedAfterARestart() {
        fun flash(main: FragmentActivity) = main.findViewById<FloatingActionButton>(R.id.fragment_capture_flash)
        // Idling after each click lets the mode change reach the camera before its log is read.
        fun toggle(main: FragmentActivity) = flash(main).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        fun icon(main: FragmentActivity) = shadowOf(flash(main).drawable).createdFromResId
        // The newest Camera log line starting with Flash gives the mode the camera last applied.
        fun cameraFlash() = ShadowLog.getLogsForTag("Camera").last { it.msg.startsWith("Flash") }.msg

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        // A fresh start shows auto; the clicks below go auto, on, off, auto.
        assertEquals(R.drawable.ic_flash_auto, icon(main.get()))
        toggle(main.get())
        assertEquals(R.drawable.ic_flash_on, icon(main.get()))
        assertEquals("Flash ON", cameraFlash())
        toggle(main.get())
        assertEquals(R.drawable.ic_flash_off, icon(main.get()))
        assertEquals("Flash OFF", cameraFlash())
        toggle(main.get())
        assertEquals("Flash AUTO", cameraFlash())
        // The fourth click goes from auto back to on, which is the mode left when the activity is
        // destroyed.
        toggle(main.get())
        main.pause().stop().destroy()

        val again = startScanTab()
        // The restarted tab shows on, so the last mode was kept across the restart.
        assertEquals(R.drawable.ic_flash_on, icon(again))
        assertEquals("Flash ON", cameraFlash())
    }

    @Test
    fun cameraStaysOffWhenTheScanTabPausesBeforeItsDelayedRestart() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        // Pausing again right after resuming must cancel the delayed restart, so after 500 ms the
        // last camera state logged is stopped.
        main.pause().resume().pause()
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        assertEquals("Camera BACK stopped", ShadowLog.getLogsForTag("Camera").last { it.msg.startsWith("Camera") }.msg)
    }
}
