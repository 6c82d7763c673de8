/*
 * Runs DocumentDetector on bitmaps drawn in code under Robolectric's native graphics mode, so
 * pixels and JPEG coding are real. The first test checks the detected corners of a drawn card
 * within 8 px and the stored image size with and without a target size. It also checks the crop's
 * size, its light corners and how a quarter turn changes it. The second test covers a blank
 * picture with and without fallback, plus the manual-crop default. The third checks that the three
 * filters keep the size and shift the colours.
 */
package com.gardevia.documentdetection

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.gardevia.documentdetection.imaging.toJpegBytes
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.RotateAngle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.Size
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentDetectorTest {

    /**
     * Size of the picture used by the first two tests; their expected corners and sizes are
     * written against 800x600.
     */
    private val width = 800
    private val height = 600

    /**
     * Runs before each test. Class.forName initializes the class, and that initialization is what
     * runs the companion.
     */
    @Before
    fun loadOpenCv() {
        // As the app does: MainActivity's companion loads the native library.
        Class.forName("com.gardevia.zipcardscan.presentation.main.MainActivity")
    }

    /** A dark table, with a light 500x300 card from (150, 120) to (650, 420) bearing three text lines. */
    private fun cardPicture(): Bitmap {
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.rgb(40, 42, 48))
        canvas.drawRect(150f, 120f, 650f, 420f, Paint().apply { color = Color.rgb(245, 243, 236) })
        val ink = Paint().apply { color = Color.rgb(30, 30, 30); textSize = 28f; isAntiAlias = true }
        // Baselines fall at 200, 260 and 320, 60 px apart and inside the card, so the dark text
        // stays clear of the light corners the crop test samples.
        listOf("Ann Lee", "+1 555 123 4567", "ann.lee@example.com").forEachIndexed { i, line ->
            canvas.drawText(line, 190f, 200f + 60 * i, ink)
        }
        return picture
    }

    /**
     * Each coordinate may differ by up to tolerance pixels, because corners are found in a
     * JPEG-compressed picture.
     */
    private fun assertNear(expected: Pair<Int, Int>, actual: Pair<Int, Int>, tolerance: Int = 8) {
        assertTrue("$actual is not near $expected",
                abs(expected.first - actual.first) <= tolerance && abs(expected.second - actual.second) <= tolerance)
    }

    private fun assertCorners(expected: DetectedRectangle, actual: DetectedRectangle?) {
        requireNotNull(actual)
        // Corners are paired by position in toList(), so the order must match as well as the
        // points.
        expected.toList().zip(actual.toList()).forEach { (e, a) -> assertNear(e, a) }
    }

    @Test
    fun findsTheCardCornersClockwiseAndCropsToTheCardSize() {
        // With false, no fallback is asked for, so a failed detection would leave the rectangle
        // null and make the !! below throw.
        val result = runBlocking { DocumentDetector.detect(cardPicture().toJpegBytes(), Size(width.toDouble(), height.toDouble()), false) }!!

        assertCorners(DetectedRectangle(150 to 120, 650 to 120, 650 to 420, 150 to 420), result.rectangle)
        val image = BitmapFactory.decodeByteArray(result.imageData, 0, result.imageData.size)
        // When the requested size equals the picture's own, the stored image keeps 800x600.
        assertEquals(width to height, image.width to image.height)
        // A gallery picture comes without a size and keeps its own.
        val picked = runBlocking { DocumentDetector.detect(cardPicture().toJpegBytes(), null, false) }!!.imageData
        assertEquals(width to height, BitmapFactory.decodeByteArray(picked, 0, picked.size).let { it.width to it.height })

        // The crop uses the decoded stored image, so the rectangle must be in that image's pixels.
        val crop = DocumentDetector.cropImage(image, result.rectangle!!, RotateAngle.ROTATE_0)!!
        // The card spans 650 - 150 = 500 by 420 - 120 = 300 px.
        assertNear(500 to 300, crop.width to crop.height)
        // The crop holds the card itself: light paper at its corners.
        listOf(6 to 6, crop.width - 7 to 6, crop.width - 7 to crop.height - 7, 6 to crop.height - 7).forEach { (x, y) ->
            assertTrue("pixel at $x,$y is dark", Color.red(crop.getPixel(x, y)) > 180)
        }
        // A quarter turn swaps the crop's sides.
        val turned = DocumentDetector.cropImage(image, result.rectangle!!, RotateAngle.ROTATE_90)!!
        assertEquals(crop.height to crop.width, turned.width to turned.height)
    }

    @Test
    fun pictureWithoutCardGivesTheCenteredFallbackOnlyWhenAsked() {
        val blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 42, 48)) }
        val size = Size(width.toDouble(), height.toDouble())

        // 90% of 800x600 is 720x540, offset by (800 - 720) / 2 = 40 and (600 - 540) / 2 = 30. That
        // gives x from 40 to 760 and y from 30 to 570.
        val withFallback = runBlocking { DocumentDetector.detect(blank.toJpegBytes(), size, true) }!!
        // 90% of the picture, centred, clockwise from the top left.
        assertCorners(DetectedRectangle(40 to 30, 760 to 30, 760 to 570, 40 to 570), withFallback.rectangle)

        val without = runBlocking { DocumentDetector.detect(blank.toJpegBytes(), size, false) }!!
        // A missed card is not an error: the result still exists, only its rectangle is absent.
        assertNull(without.rectangle)
        assertTrue(without.imageData.isNotEmpty())

        // The rectangle offered when the user crops by hand.
        assertEquals(DetectedRectangle(140 to 130, 840 to 130, 840 to 830, 140 to 830),
                DocumentDetector.defaultRectangle(Size(1000.0, 1000.0)))
    }

    @Test
    fun filtersKeepThePictureSizeAndDoTheirWork() {
        // One uniform colour, so any pixel shows the filter's effect; (150, 100) is the centre.
        val picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 60)) }

        val grey = DocumentDetector.toGrayscale(picture)
        val auto = DocumentDetector.detectAuto(picture)
        val whiteboard = DocumentDetector.toWhiteboard(picture)

        listOf(grey, auto, whiteboard).forEach { assertEquals(300 to 200, it.width to it.height) }
        val g = grey.getPixel(150, 100)
        // A grey pixel has equal red, green and blue.
        assertTrue("grey filter left colour ${Integer.toHexString(g)}", Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g))
        // AUTO darkens the mid-tones; WHITEBOARD lifts the light part towards white.
        assertTrue(Color.green(auto.getPixel(150, 100)) < 120)
        // Red starts at 200 and must rise above it. The AUTO check above likewise needs green to
        // fall below its starting 120.
        assertTrue(Color.red(whiteboard.getPixel(150, 100)) > 200)
    }
}
