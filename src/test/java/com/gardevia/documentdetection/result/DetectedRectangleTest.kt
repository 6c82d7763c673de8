/*
 * Plain JUnit tests of DetectedRectangle and the rotation types. They check that corners from
 * OpenCV points, from a Rect or from a stored int array end up clockwise from the top-left. They
 * also check that the rectangle survives a toJson and Gson round trip, and that RotateAngle steps
 * and parses as expected.
 */
package com.gardevia.documentdetection.result

import android.graphics.Rect
import com.gardevia.documentdetection.imaging.toJson
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.opencv.core.Point

class DetectedRectangleTest {

    @Test
    fun cornersComeInClockwiseOrderFromTheTopLeft() {
        val clockwise = DetectedRectangle(10 to 20, 110 to 25, 105 to 90, 12 to 85)

        // The four points are passed shuffled, and fromPoints returns them clockwise from the
        // top-left: (10,20), (110,25), (105,90), (12,85).
        assertEquals(clockwise, DetectedRectangle.fromPoints(Point(105.0, 90.0), Point(10.0, 20.0), Point(12.0, 85.0), Point(110.0, 25.0)))
        // Rect takes left, top, right, bottom, so Rect(1, 2, 30, 40) gives (1,2), (30,2), (30,40)
        // and (1,40).
        assertEquals(DetectedRectangle(1 to 2, 30 to 2, 30 to 40, 1 to 40), DetectedRectangle.fromRect(Rect(1, 2, 30, 40)))
        // A card turned by about 30 degrees still starts at its top-left corner.
        assertEquals(DetectedRectangle(50 to 0, 137 to 50, 87 to 137, 0 to 87),
                DetectedRectangle.fromPoints(Point(0.0, 87.0), Point(87.0, 137.0), Point(137.0, 50.0), Point(50.0, 0.0)))
        assertEquals(listOf(10 to 20, 110 to 25, 105 to 90, 12 to 85), clockwise.corners.map { it.x.toInt() to it.y.toInt() })
        // The crop takes them as top-left, top-right, bottom-left, bottom-right.
        assertEquals(listOf(10 to 20, 110 to 25, 12 to 85, 105 to 90), clockwise.points.map { it.x.toInt() to it.y.toInt() })
        // Stored corners keep their order; a wrong count gives the empty rectangle.
        assertEquals(clockwise, DetectedRectangle.fromIntArray(intArrayOf(10, 20, 110, 25, 105, 90, 12, 85)))
        // Four ints make only two corners instead of four, so the result is default().
        assertEquals(DetectedRectangle.default(), DetectedRectangle.fromIntArray(intArrayOf(10, 20, 110, 25)))
    }

    @Test
    fun rectangleSurvivesItsJsonTrip() {
        // The crop screens hand the rectangle over as toJson text, read back with Gson.
        val rectangle = DetectedRectangle(10 to 20, 110 to 25, 105 to 90, 12 to 85)

        val back = Gson().fromJson(rectangle.toJson(), DetectedRectangle::class.java)

        assertEquals(rectangle, back)
        // toString writes each corner as "(x, y)" with no separator between corners.
        assertEquals("(10, 20)(110, 25)(105, 90)(12, 85)", back.toString())
    }

    @Test
    fun rotationTurnsAQuarterAtATimeAndParsesWhatItWrites() {
        // correct turns each angle a quarter further, and 270 wraps to 0.
        assertEquals(listOf(RotateAngle.ROTATE_90, RotateAngle.ROTATE_180, RotateAngle.ROTATE_270, RotateAngle.ROTATE_0),
                RotateAngle.values().map { ImageOrientation.correct(it) })
        RotateAngle.values().forEach { assertEquals(it, RotateAngle.parse(it.toString())) }
        // Lower-case text parses as well, and an empty string gives ROTATE_0.
        assertEquals(RotateAngle.ROTATE_90, RotateAngle.parse("rotate_90"))
        assertEquals(RotateAngle.ROTATE_0, RotateAngle.parse(""))
        assertEquals(RotateAngle.ROTATE_270, RotateAngle.fromDegrees(270))
    }
}
