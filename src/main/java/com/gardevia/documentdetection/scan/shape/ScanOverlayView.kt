/*
 * Draws an animated quadrilateral over a camera preview and reports whether it is large enough to
 * capture. Points from setCorners go through a ShapeAnimator, whose per-frame onPointsUpdated
 * turns them into a Path, chooses colors by size, notifies the AutoCaptureListener and stores a
 * ShapeLayer that onDraw scales to the view. setActive(true) removes the shape after a delay
 * unless setCorners comes first, while setActive(false) removes it at once.
 */
package com.gardevia.documentdetection.scan.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.shapes.PathShape
import android.graphics.drawable.shapes.Shape
import android.view.View
import com.gardevia.documentdetection.scan.messages.ScanHint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.opencv.core.Point
import org.opencv.core.Size
import kotlin.math.abs

class ScanOverlayView(context: Context, shapeListener: AutoCaptureListener) : View(context), ShapeAnimator.Listener {
    private var listener  : AutoCaptureListener?= null

    private val animator: ShapeAnimator
    private val fillPaint: Paint = Paint().apply { isAntiAlias = true }
    private val strokePaint: Paint = Paint().apply {
        strokeWidth = 5f
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Null means nothing is drawn; it is replaced on each animation frame and set to null by both
     * clearing paths.
     */
    private var currentLayer: ShapeLayer? = null

    private var sourceWidth = 0f
    private var sourceHeight = 0f

    private var scaleX = 1f
    private var scaleY = 1f

    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Non-null only while a delayed clear is pending, so setActive(true) schedules at most one at
     * a time.
     */
    private var clearJob: Job? = null

    init {
        listener = shapeListener
        animator = ShapeAnimator().apply{
            listener = this@ScanOverlayView
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        currentLayer?.let {
            // The shape keeps source-sized coordinates and is scaled to the current view size on
            // every draw.
            it.shape.resize(width.toFloat(), height.toFloat())
            it.draw(canvas)
        }
    }

    override fun onPointsUpdated(currentPoints: ArrayList<Point>, size: Size) {
        updateShape(currentPoints, size)
        invalidate()
    }

    /**
     * Used to update the current shape of the view
     * @param [points] Collection of the Points of the shape.
     * @param [stdSize] Size of the source image the [points] belong to.
     */

    private fun updateShape(points: ArrayList<Point>, stdSize: Size){

        val path = Path()
        // Width and height are swapped because the points are turned a quarter turn below: a Size
        // of 640x480 gives a 480-wide, 640-high shape space.
        sourceWidth = stdSize.height.toFloat()
        sourceHeight = stdSize.width.toFloat()
        if(sourceWidth != 0f && sourceHeight != 0f){
            scaleX = (width.toFloat())/(sourceWidth)
            scaleY = (height.toFloat())/(this.sourceHeight)
        }

        // Maps each (x, y) to (sourceWidth - y, x), so with sourceWidth 480 the point (100, 50)
        // becomes (430, 100). This needs at least four points and uses only the first four.
        path.moveTo(sourceWidth - points[0].y.toFloat(), points[0].x.toFloat())
        path.lineTo(sourceWidth - points[1].y.toFloat(), points[1].x.toFloat())
        path.lineTo(sourceWidth - points[2].y.toFloat(), points[2].x.toFloat())
        path.lineTo(sourceWidth - points[3].y.toFloat(), points[3].x.toFloat())
        path.close()
        val s = PathShape(path, sourceWidth, sourceHeight)

        // Spans are measured on the unrotated points. For x it compares edges 0→1 and 3→2, and for
        // y it compares 0→3 and 1→2, keeping the larger signed difference before abs. Corners
        // (0,0),(300,0),(300,400),(0,400) give h 300 and v 400.
        var h1 = points[1].x-points[0].x
        val h2 = points[2].x-points[3].x
        h1 = if(h2>h1) h2 else h1
        var v1 = points[3].y-points[0].y
        val v2 = points[2].y-points[1].y
        v1 = if (v2>v1) v2 else v1
        val h = abs(h1)
        val v = abs(v1)
        // A span of 50 or less on either axis counts as too small. The listener is called on every
        // animation frame, not once per change.
        val hint = if(h<=50 || v<=50)
        {
            listener?.onShapeTooSmall()
            ScanHint.FIND_RECT
        }
        else
        {
            listener?.onCapturingImage()
            ScanHint.CAPTURING_IMAGE
        }

        updateColors(hint)

        setShape(s)

    }

    /**
     * Set [fillPaint] and [strokePaint] colors using [hint]
     */

    private fun updateColors(hint: ScanHint, fillPaint : Paint = this.fillPaint, strokePaint: Paint = this.strokePaint) {
        var fillColor = 0
        var strokeColor = 0

        // The three adjustment hints draw in translucent red. FIND_RECT fills light blue with a
        // fully transparent stroke, and CAPTURING_IMAGE adds an opaque blue stroke. Any other hint
        // leaves both colors 0, which is fully transparent.
        when(hint){
            ScanHint.MOVE_CLOSER,
            ScanHint.MOVE_AWAY,
            ScanHint.ADJUST_ANGLE -> {
                fillColor = Color.argb(40,255, 38, 0)
                strokeColor = Color.argb(50,255, 38, 0)
            }

            ScanHint.FIND_RECT -> {
                fillColor = Color.argb(120,115, 203, 255)
                strokeColor = Color.argb(0,100, 228, 7)
            }

            ScanHint.CAPTURING_IMAGE -> {
                fillColor = Color.argb(120,115, 203, 255)
                strokeColor = Color.rgb(115, 203, 255)
            }
            else -> {}
        }

        fillPaint.color = fillColor
        strokePaint.color = strokeColor
    }

    /**
     * Replaces the drawn shape and redraws the view.
     */
    private fun setShape(shape: Shape, fillPaint: Paint= this.fillPaint, strokePaint: Paint = this.strokePaint) {
        this.currentLayer = ShapeLayer(this, shape, fillPaint, strokePaint)
        invalidate()
    }

    /**
     * Used to clear current ***visible*** shape of the frame after a short delay
     *
     */

    private fun requestDelayedClear() = scope.launch {
        try {
            // Cancelling during this delay, as setCorners does, ends the coroutine before the
            // shape or the animator's points are cleared.
            delay(600)
            currentLayer = null
            animator.clear()
            postInvalidate()
        } finally {
            // A newer clear may already have taken this job's place.
            if (clearJob === coroutineContext[Job]) clearJob = null
        }
    }


    /**
     * Used to animate the shape to new points. This also stops requestDelayedClear
     *
     * @param [stdSize] Size of the source image the points belong to.
     */
    fun setCorners(points: Array<Point>, stdSize: Size) {
        // Nulling the pending clear lets a later setActive(true) schedule a new one.
        clearJob?.cancel()
        clearJob = null
        // When no animation is running, the shape starts at these points; otherwise it moves
        // toward them.
        animator.animateTo(points, stdSize)
    }

    /**
     * Clears the shape: after a delay when [showing] is true, at once otherwise.
     */

    fun setActive(showing: Boolean = true) {
        if (showing) {
            // Repeated calls while a clear is pending do not restart the 600 ms countdown.
            if(clearJob == null) {
                clearJob = requestDelayedClear()
            }
        } else {
            currentLayer = null
            animator.clear()
            postInvalidate()
        }
    }

    inner class ShapeLayer(
            private val cornerView: ScanOverlayView,
            val shape: Shape,
            private val fillPaint: Paint,
            private val strokePaint: Paint?) {

        fun draw(canvas: Canvas) {
            shape.draw(canvas, fillPaint)
            if (strokePaint != null) {
                shape.draw(canvas, strokePaint)
            }
        }
    }
}
