/*
 * Lets TouchHandler pick the corner nearest a press, send drag offsets and report release.
 */
package com.gardevia.documentdetection.crop.widget.touch

import android.graphics.PointF

interface PointEventListener {
    fun setActivePointer(pointerId: Int)
    fun findPointerIndex(pos: PointF?): Int
    fun onPointerDrag(position: PointF?)
    fun onPointerUp(position: PointF?)
}
