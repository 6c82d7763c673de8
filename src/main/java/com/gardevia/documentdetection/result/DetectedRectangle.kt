package com.gardevia.documentdetection.result

import android.graphics.Rect
import com.gardevia.documentdetection.imaging.orderCornersClockwise
import com.gardevia.documentdetection.imaging.pointToPair
import com.gardevia.documentdetection.imaging.scaleQuad
import org.opencv.core.MatOfPoint2f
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
    val topLeft : Pair<Int, Int> = Pair(0, 0),
    val topRight : Pair<Int, Int> = Pair(0, 0),
    val bottomRight : Pair<Int, Int> = Pair(0, 0),
    val bottomLeft : Pair<Int, Int> = Pair(0, 0),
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
     * @return A list containing the corner points in order: topLeft, topRight, bottomRight, bottomLeft.
     */
    fun toList(): List<Pair<Int, Int>> = listOf(topLeft, topRight, bottomRight, bottomLeft)

    /**
     * Converts the rectangle into an array of OpenCV `Point` objects.
     *
     * @return An array of four [Point] objects representing the rectangle corners in OpenCV format.
     */
    fun toPoints(): Array<Point> = arrayOf(
        Point(topLeft.first.toDouble(), topLeft.second.toDouble()),
        Point(topRight.first.toDouble(), topRight.second.toDouble()),
        Point(bottomRight.first.toDouble(), bottomRight.second.toDouble()),
        Point(bottomLeft.first.toDouble(), bottomLeft.second.toDouble())
    )

    /** The corners in clockwise order, as [toPoints] gives them. */
    val corners: Array<Point> get() = toPoints()

    /**
     * The corners in the order top-left, top-right, bottom-left, bottom-right, the order in which
     * ImageUtils.perspectiveTransform takes them.
     */
    val points: List<Point> get() = toPoints().let { listOf(it[0], it[1], it[3], it[2]) }

    /** [points] as a float point matrix, in the same order. */
    fun toMatOfPoint2f(): MatOfPoint2f = MatOfPoint2f(*points.toTypedArray())

    // This joins Pair.toString() values, e.g. "(0, 0)(10, 0)(10, 20)(0, 20)". It is for display
    // only, and no parser reads it back.
    override fun toString(): String = "$topLeft$topRight$bottomRight$bottomLeft"

    companion object DocumentQuadFactory {

        /**
         * Creates an empty rectangle with all corners set to (0,0).
         *
         * @return An empty [DetectedRectangle] instance.
         */
        fun default() = DetectedRectangle()

        /**
         * Creates a [DetectedRectangle] from four OpenCV `Point` objects.
         *
         * @param points Four corner points.
         * @return A [DetectedRectangle] instance with ordered corners.
         */
        fun fromPoints(vararg points: Point): DetectedRectangle {
            // Fewer than four points throws ArrayIndexOutOfBoundsException, and extra points are
            // ignored. The result is passed through orderCornersClockwise, so the corners need not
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
        fun fromIntArray(intArray: IntArray): DetectedRectangle =
            if (intArray.size == 8) {
                // Array order is kept as is, with no reordering, unlike fromPoints and fromRect.
                // For example, [0,0, 10,0, 10,20, 0,20] gives topLeft=(0,0), topRight=(10,0),
                // bottomRight=(10,20), bottomLeft=(0,20).
                DetectedRectangle(
                    intArray[0] to intArray[1],
                    intArray[2] to intArray[3],
                    intArray[4] to intArray[5],
                    intArray[6] to intArray[7]
                )
            } else {
                // Any length other than 8, including empty, yields all corners at (0, 0). That
                // cannot be told apart from a real rectangle collapsed at the origin.
                default()
            }
    }
}
