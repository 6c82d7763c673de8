package com.gardevia.documentdetection.crop

import android.graphics.PointF
import org.opencv.core.Point
import org.opencv.core.Size

fun Point.toPointF() = PointF(x.toFloat(), y.toFloat())

fun Float.max(other: Float) = Math.max(this, other)

/**
 * largest ratio between this size and the given one, at least 1
 */
fun Size.computeFitScale(size: Size): Float {
    var fitScale: Float
    try {
        // Picks the larger of the two axis ratios and never returns below 1, so 2000x1000 fitted
        // into 500x500 gives 4.
        fitScale = 1f.max((height / size.height).toFloat().max((width / size.width).toFloat()))
    } catch (e: Exception) {
        fitScale = 1f
    }

    return fitScale
}
