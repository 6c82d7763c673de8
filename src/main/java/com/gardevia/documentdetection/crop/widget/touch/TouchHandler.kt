/*
 * Turns the container's touch stream into corner-editing calls on a listener. Each event's
 * coordinates are first mapped from the container into the point view's space. A press asks the
 * listener for the pointer nearest that spot and activates it. Each move reports the offset since
 * the previous event, not an absolute position. A release reports the final point, then
 * deactivates the pointer and zeroes the stored points. Actions other than down, up and move are
 * ignored.
 */
package com.gardevia.documentdetection.crop.widget.touch

import android.graphics.PointF
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.MotionEvent.INVALID_POINTER_ID
import android.view.View
import android.view.ViewGroup

class TouchHandler(
  private val mParentContainer: ViewGroup,
  private val mPointView: View,
  private var listener: PointEventListener?
) {

  private var startPoint: PointF = PointF()
  private var lastPoint: PointF = PointF()

  fun handleTouch(event: MotionEvent): Boolean {
    val coordinates = PointF(event.x, event.y)
    when (event.action) {
      ACTION_DOWN -> onPointerDown(event.actionIndex, coordinates)
      ACTION_UP   -> onPointerRelease(event.actionIndex, coordinates)
      ACTION_MOVE -> onPointerMove(event.actionIndex, coordinates)
    }
    // Every event is reported as consumed, even ignored actions, so the caller keeps receiving the
    // rest of the gesture.
    return true
  }

  private fun onPointerDown(index: Int, f: PointF) {
    startPoint =  f.convertPoint(mParentContainer, mPointView)
    lastPoint = startPoint
    if (listener != null) {
      listener!!.setActivePointer(listener!!.findPointerIndex(startPoint))
    }
  }

  private fun onPointerMove(index: Int, f: PointF) {
    val currentPoint = f.convertPoint(mParentContainer, mPointView)
    // The delta is measured from the previous event, not the press: last (10,20) and current
    // (13,18) give (3,-2).
    val scrollDelta = PointF(currentPoint.x - lastPoint.x, currentPoint.y - lastPoint.y)
    lastPoint = currentPoint
    listener?.onPointerDrag(scrollDelta)
  }

  private fun onPointerRelease(index: Int, f: PointF) {
    listener?.onPointerUp(f.convertPoint(mParentContainer, mPointView))
    // INVALID_POINTER_ID tells the listener that no corner is being dragged.
    listener?.setActivePointer(INVALID_POINTER_ID)
    startPoint.set(PointF())
    lastPoint.set(PointF())
  }
}
