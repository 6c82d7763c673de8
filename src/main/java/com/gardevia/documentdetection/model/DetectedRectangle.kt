package com.gardevia.documentdetection.model

import android.graphics.Rect
import com.gardevia.documentdetection.imaging.orderCornersClockwise
import com.gardevia.documentdetection.imaging.pointToPair
import com.gardevia.documentdetection.imaging.scaleQuad
import org.opencv.core.Point
import java.io.Serializable

/**
 * Represents a detected quadrilateral (or rectangle) in an image.
 *
 * This data class encapsulates the four corner points of a detected rectangle
 * along with utility functions to transform them, convert between representations,
 * and create instances from different input formats.
 */
data class DetectedRectangle(
    val p1 : Pair<Int, Int> = Pair(0, 0),
    val p2 : Pair<Int, Int> = Pair(0, 0),
    val p3 : Pair<Int, Int> = Pair(0, 0),
    val p4 : Pair<Int, Int> = Pair(0, 0),
): Serializable
{

    /**
     * Scales the rectangle by the inverse of a given factor.
     *
     * @param f The factor to divide by.
     * @return A new [DetectedRectangle] scaled by 1/[f].
     */
    fun scale(f: Float): DetectedRectangle = scaleQuad(this, 1/f)

    /**
     * Converts the rectangle into a list of point pairs.
     *
     * @return A list containing the corner points in order: p1, p2, p3, p4.
     */
    fun toList(): List<Pair<Int, Int>> = listOf(p1, p2, p3, p4)

    /**
     * Converts the rectangle into an array of OpenCV `Point` objects.
     *
     * @return An array of four [Point] objects representing the rectangle corners in OpenCV format.
     */
    fun toPoints(): Array<Point> = arrayOf(
        Point(p1.first.toDouble(), p1.second.toDouble()),
        Point(p2.first.toDouble(), p2.second.toDouble()),
        Point(p3.first.toDouble(), p3.second.toDouble()),
        Point(p4.first.toDouble(), p4.second.toDouble())
    )

    // This joins Pair.toString() values, e.g. "(0, 0)(10, 0)(10, 20)(0, 20)". It is for display
    // only, and no parser reads it back.
    override fun toString(): String = "$p1$p2$p3$p4"

    companion object DetectedPointsCompanion {

        /**
         * Creates an empty rectangle with all corners set to (0,0).
         *
         * @return An empty [DetectedRectangle] instance.
         */
        fun empty() = DetectedRectangle()

        /**
         * Creates a [DetectedRectangle] from four OpenCV `Point` objects.
         *
         * @param points Four corner points.
         * @return A [DetectedRectangle] instance with ordered corners.
         */
        fun fromPoints(vararg points: Point): DetectedRectangle {
            // Fewer than four points throws ArrayIndexOutOfBoundsException, and extra points are
            // ignored. The result is passed through orderCornersClockwise, so p1..p4 need not
            // follow argument order.
            return DetectedRectangle(
                pointToPair(points[0]),
                pointToPair(points[1]),
                pointToPair(points[2]),
                pointToPair(points[3]),
            ).orderCornersClockwise()
        }

        /**
         * Creates a [DetectedRectangle] from a standard Rect.
         *
         * @param rect A [Rect] defining the bounding box.
         * @return A [DetectedRectangle] instance with ordered corners.
         */
        fun fromRect(rect: Rect): DetectedRectangle {
            // The corners are given as top-left, top-right, bottom-left, bottom-right, which is
            // not a cycle. orderCornersClockwise reorders them.
            return DetectedRectangle(
                rect.left to rect.top,
                rect.right to rect.top,
                rect.left to rect.bottom,
                rect.right to rect.bottom
            ).orderCornersClockwise()
        }

        /**
         * Creates a [DetectedRectangle] from an integer array.
         *
         * @param intArray An array of 8 integers representing four (x, y) corner coordinates.
         * @return A [DetectedRectangle] instance or an empty rectangle if input is invalid.
         */
        fun fromArray(intArray: IntArray): DetectedRectangle =
            if (intArray.size == 8) {
                // Array order is kept as is, with no reordering, unlike fromPoints and fromRect.
                // For example, [0,0, 10,0, 10,20, 0,20] gives p1=(0,0), p2=(10,0), p3=(10,20),
                // p4=(0,20).
                DetectedRectangle(
                    intArray[0] to intArray[1],
                    intArray[2] to intArray[3],
                    intArray[4] to intArray[5],
                    intArray[6] to intArray[7]
                )
            } else {
                // Any length other than 8, including empty, yields all corners at (0, 0). That
                // cannot be told apart from a real rectangle collapsed at the origin.
                empty()
            }
    }
}
