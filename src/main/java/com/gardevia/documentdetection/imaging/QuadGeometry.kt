package com.gardevia.documentdetection.imaging

import com.gardevia.documentdetection.result.DetectedRectangle
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Puts the four corners in clockwise order on screen (y grows downwards), starting at the
 * top-left one, the corner with the smallest x + y.
 */
fun DetectedRectangle.orderCornersClockwise(): DetectedRectangle =
    orderCornersClockwise(toPoints().toList())

/**
 * The first four points of [curve] as a [DetectedRectangle] in clockwise order.
 */
fun orderCornersClockwise(curve: MatOfPoint2f): DetectedRectangle =
    orderCornersClockwise(curve.toList().take(4))

private fun orderCornersClockwise(points: List<Point>): DetectedRectangle {
    // The centroid of the corners. For a convex quad it lies inside, so each corner gets a
    // distinct angle.
    val centerX = points.sumOf { it.x } / points.size
    val centerY = points.sumOf { it.y } / points.size
    // With y pointing down, a growing angle around the centre walks clockwise.
    val clockwise = points.sortedBy { atan2(it.y - centerY, it.x - centerX) }
    // The 0 default applies only to an empty list.
    val start = clockwise.indices.minByOrNull { clockwise[it].x + clockwise[it].y } ?: 0
    // Rotates the clockwise list so the top-left corner comes first.
    val ordered = clockwise.indices.map { clockwise[(start + it) % clockwise.size] }
    // Fewer than four points throws here.
    return DetectedRectangle(
        pointToPair(ordered[0]),
        pointToPair(ordered[1]),
        pointToPair(ordered[2]),
        pointToPair(ordered[3])
    )
}

/**
 * The point rounded to whole pixels, as (x, y).
 */
fun pointToPair(p: Point): Pair<Int, Int> = p.x.roundToInt() to p.y.roundToInt()

/**
 * Multiplies every corner coordinate by [factor].
 */
fun scaleQuad(r: DetectedRectangle, factor: Float): DetectedRectangle {
    // roundToInt rounds halves up, so factor 0.5 turns (3, 5) into (2, 3).
    fun Pair<Int, Int>.scaled() = (first * factor).roundToInt() to (second * factor).roundToInt()
    return DetectedRectangle(r.topLeft.scaled(), r.topRight.scaled(), r.bottomRight.scaled(), r.bottomLeft.scaled())
}

/**
 * Cosine of the angle at [pt2] between the sides towards [pt0] and [pt1]; 0 for a right angle.
 */
fun cosineAngle(pt0: Point, pt1: Point, pt2: Point): Double {
    val dx1 = pt0.x - pt2.x
    val dy1 = pt0.y - pt2.y
    val dx2 = pt1.x - pt2.x
    val dy2 = pt1.y - pt2.y
    // The 1e-10 keeps the denominator above zero when points coincide, giving 0 instead of NaN.
    // For sides (1,0) and (0,1), the result is 0.
    return (dx1 * dx2 + dy1 * dy2) / sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10)
}
