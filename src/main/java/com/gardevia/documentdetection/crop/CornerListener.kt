/*
 * Callbacks for touching, moving and releasing a corner, each given its point.
 */
package com.gardevia.documentdetection.crop

import android.graphics.PointF

interface CornerListener {

    fun onCornerTouched(point: PointF)

    fun onCornerMoved(point: PointF)

    fun onCornerReleased(point: PointF)
}
