/*
 * Adds touch-geometry helpers to PointF. They map a point between two views' coordinate spaces and
 * pick the nearest of several views by their x/y position. They also give straight-line distance
 * and clamp a point in place to a view's width and height.
 */
package com.gardevia.documentdetection.crop.widget.touch

import android.graphics.PointF
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

fun PointF.convertPoint(fromView: View, toView: View): PointF {
    return PointGeometry.convertPointBetweenViews(this, fromView, toView)
}

fun PointF.nearestViewIndex(vararg views: View?): Int {
    val points = views.map {
        // A null view counts as a point at the origin, and the result indexes the views in
        // argument order.
        PointF(it?.x ?: 0F, it?.y ?: 0F)
    }
    return PointGeometry.nearestPointIndex(points, this)
}

fun PointF.distance(pointF: PointF): Double {
    val a = abs(pointF.x - x)
    val b = abs(pointF.y - y)
    return sqrt(a.toDouble().pow(2.0) + b.toDouble().pow(2.0))
}


fun PointF.clampToView(view: View) {
    x = max(0F, min(x, view.width.toFloat()))
    y = max(0F, min(y, view.height.toFloat()))
}
