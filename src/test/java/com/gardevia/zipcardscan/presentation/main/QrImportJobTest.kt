/*
 * Robolectric tests of importing a card by scanning a QR code, with the DeviceCamera and
 * DeviceYuvImage shadows and native graphics, so that bitmaps hold real pixels for drawing,
 * compressing and decoding. cameraSees draws a QR code onto a white PNG and puts its path in the
 * system property "camera.picture". scanQr opens MainActivity, taps the QR button, builds the
 * CaptureActivity from the requested intent, feeds frames until it finishes and hands its result
 * back to the main screen. The tests then check the started edit screen and the picture download
 * from StandInServer, the save button after a failed download, or the invalid-QR toast.
 */
package com.gardevia.zipcardscan.presentation.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.DeviceCamera
import com.gardevia.zipcardscan.DeviceYuvImage
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.SavedCards
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.qrcode.QrCodeGenerator
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi", shadows = [DeviceCamera::class, DeviceYuvImage::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrImportJobTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppRun.prepareDevice()
        SavedCards.newProcess()
        // The scanner opens the camera, so the permission is granted before any test runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Points the camera at a sheet with the QR code of [text] in its middle, held to fit the scanner's frame. */
    private fun cameraSees(text: String) {
        // The QR code is scaled into a 440 by 440 square centred on the 720 by 1280 sheet: (720 -
        // 440) / 2 = 140 and (1280 - 440) / 2 = 420.
        val sheet = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        Canvas(sheet).apply { drawColor(Color.WHITE); drawBitmap(QrCodeGenerator.generate(text)!!, null, android.graphics.Rect(140, 420, 580, 860), null) }
        // The PNG lives in a temp file that is removed when the JVM exits.
        val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
        file.outputStream().use { sheet.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("camera.picture", file.path)
    }

    /** Taps the Scan tab's QR button and lets the scanner look until it returns to the main screen. */
    private fun scanQr(): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fragment_capture_qr).performClick()
        // Runs the click's posted work, which starts the scanner for a result.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(main).nextStartedActivityForResult
        // Removes the same launch from the application's queue, so later nextStartedActivity calls
        // see only what follows the scan.
        shadowOf(app).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, request.intent).setup().get()
        // A 40-second wall-clock cap; each round draws a frame and idles until the scanner
        // finishes or the round ends.
        val end = System.currentTimeMillis() + 40000
        while (!scanner.isFinishing && System.currentTimeMillis() < end) SavedCards.idleUntil { DeviceCamera.frame(scanner.window.decorView); scanner.isFinishing }
        // Fails when the cap ran out before the scanner decoded a code.
        assertTrue(scanner.isFinishing)
        // Hands the scanner's result code and intent to the main screen's result handling, matched
        // by the request intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun qrCodeOfCardOpensEditScreenWithFieldsAndPicture() {
        StandInServer.start()
        try {
            val picture = SavedCards.picture()
            // The picture is served under "41", the name in the QR code's image path.
            StandInServer.images["41"] = picture
            cameraSees("{\"image\":{\"url\":\"https://api.example/cards/41.jpg\",\"filter\":\"auto\"}," +
                    "\"fields\":{\"name\":\"Ann Lee\",\"number\":\"+15550100\",\"email\":\"ann@example.com\"}}")
            scanQr()

            val started = shadowOf(app).nextStartedActivity
            assertEquals(EditCardActivity::class.java.name, started.component!!.className)
            val edit = Robolectric.buildActivity(EditCardActivity::class.java, started).setup().get()
            // Looks in filesDir/camera for a file whose bytes equal the served picture; null while
            // the folder is missing or has no such file.
            val downloaded = { File(app.filesDir, "camera").listFiles()?.firstOrNull { it.readBytes().contentEquals(picture) } }
            assertTrue(SavedCards.idleUntil { downloaded() != null })
            // The server records each request as method, host and path.
            assertTrue(StandInServer.requests.contains("GET api.example /cards/41.jpg"))

            val fields = edit.findViewById<RecyclerView>(R.id.fragment_edit_card_recycler)
            // Only rows the RecyclerView has laid out are children, so this reads the visible
            // field inputs.
            val texts = (0 until fields.childCount).mapNotNull { (fields.getChildAt(it).findViewById<View>(R.id.adapter_field_item_input) as? EditText)?.text?.toString() }
            assertTrue(texts.toString(), texts.containsAll(listOf("Ann Lee", "+15550100", "ann@example.com")))
        } finally {
            StandInServer.stop()
        }
    }

    @Test
    fun pictureThatCannotBeDownloadedGivesTheSaveButtonBack() {
        // No server is running here, so the download of this path fails and the test waits for
        // Save to become enabled again.
        val photo = CardPhoto().apply { path = "https://api.example/cards/42.jpg" }
        val edit = Robolectric.buildActivity(EditCardActivity::class.java, EditCardActivity.createIntent(app, -1, photo, arrayListOf())).setup().get()
        assertTrue(SavedCards.idleUntil { edit.findViewById<View>(R.id.fragment_edit_card_save).isEnabled })
    }

    @Test
    fun qrCodeThatIsNotACardShowsInvalidQr() {
        cameraSees("hello")
        scanQr()
        assertEquals(app.getString(R.string.invalid_qr), ShadowToast.getTextOfLatestToast())
        // The scanner's launch was removed in scanQr, so null means nothing else was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
