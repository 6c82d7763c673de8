/*
 * Holds four corner points of a quadrilateral in private read-only fields and exposes no
 * accessors.
 */
package com.gardevia.documentdetection.crop.widget

import android.graphics.PointF

class CornerPoints(topLeftPoint: PointF, topRightPoint: PointF, bottomLeftPoint: PointF, bottomRightPoint: PointF) {
    private val topLeft = topLeftPoint
    private val topRight = topRightPoint
    private val bottomLeft = bottomLeftPoint
    private val bottomRight = bottomRightPoint
}
