/*
 * Robolectric tests of the crop screen, each run on a prepared device. open() writes a 640x480
 * dark grey PNG, starts CropActivity with it and the rectangle, and waits until the points view
 * holds four corners. Two tests use it: one checks that the corners are drawn over the picture and
 * come back on accept, the other that reject cancels. The recreate test skips open() and only
 * checks the rectangle kept in CropCache.
 */
package com.gardevia.documentdetection.crop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.widget.ImageView
import com.gardevia.documentdetection.crop.widget.CropPointsView
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.AppRun
import com.gardevia.zipcardscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/** documentdetection's crop screen, opened through CropIntents: the picture with its corners; accept returns them, reject cancels. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Picture pixels in the order top-left, top-right, bottom-right, bottom-left, all inside the
     * 640x480 picture.
     */
    private val rectangle = DetectedRectangle(100 to 90, 540 to 90, 540 to 390, 100 to 390)

    private fun open(): Activity {
        AppRun.prepareDevice()
        val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        Canvas(picture).drawColor(Color.DKGRAY)
        // The intent carries only the bare name, so the picture is first written under that name
        // in filesDir.
        File(app.filesDir, "card.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = Robolectric.buildActivity(CropActivity::class.java, CropActivity.createIntent(app, "card.png", rectangle)).setup().get()
        val points = activity.findViewById<CropPointsView>(R.id.polygon_points_view)
        // The loop ends at four points or after 15 s of wall time; a timeout is not reported here,
        // so the assertions that follow are what fail.
        val end = System.currentTimeMillis() + 15000
        while (points.points.size < 4 && System.currentTimeMillis() < end) {
            // Each turn runs 50 ms of main-looper time, asks for a new layout so the views measure
            // again, and sleeps 30 ms of real time so other threads can go on.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            activity.window.decorView.requestLayout()
            Thread.sleep(30)
        }
        return activity
    }

    @Test
    fun acceptReturnsTheCornersOfTheShownPicture() {
        val activity = open()
        val image = activity.findViewById<ImageView>(R.id.polygon_image_view)
        // An intrinsic width of 640 shows that the picture was shown at its full size.
        assertEquals(640, image.drawable.intrinsicWidth)
        // The corners are drawn where the picture shows them.
        val shown = floatArrayOf(100f, 90f).also { image.imageMatrix.mapPoints(it) }
        // Picture point (100, 90), the first corner, is mapped by both the image matrix and
        // toViewPoint; the two must agree within 1 px on each axis.
        val drawn = activity.findViewById<CropPointsView>(R.id.polygon_points_view).toViewPoint(PointF(100f, 90f))
        assertEquals(shown[0], drawn.x, 1f)
        assertEquals(shown[1], drawn.y, 1f)
        activity.findViewById<android.view.View>(R.id.crop_accept_btn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val corners = CropActivity.parseCroppedResult(shadowOf(activity).resultIntent)
        assertNotNull(corners)
        // Corners are paired in order; each may move by at most 1 px per axis, so (100, 90) coming
        // back as (101, 89) passes.
        rectangle.toList().zip(corners!!.toList()).forEach { (given, back) ->
            assertTrue("$given vs $back", Math.abs(given.first - back.first) <= 1 && Math.abs(given.second - back.second) <= 1)
        }
    }

    @Test
    fun cornersStayAfterTheScreenIsRecreated() {
        AppRun.prepareDevice()
        // An empty file is enough here, because only the cached rectangle is checked, not the
        // picture.
        File(app.filesDir, "card.png").writeBytes(ByteArray(0))
        val controller = Robolectric.buildActivity(CropActivity::class.java, CropActivity.createIntent(app, "card.png", rectangle)).setup()
        controller.recreate()
        // After recreate, CropCache must hold a rectangle equal to the one in the intent.
        assertEquals(rectangle, CropCache.getCachedRectangle())
    }

    @Test
    fun rejectCancels() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.crop_reject_btn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // A cancelled result gives nothing to parse, so the parse returns null.
        assertNull(CropActivity.parseCroppedResult(shadowOf(activity).resultIntent))
    }
}
