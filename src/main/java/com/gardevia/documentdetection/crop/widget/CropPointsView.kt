package com.gardevia.documentdetection.crop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent.INVALID_POINTER_ID
import android.view.View
import com.gardevia.documentdetection.crop.CornerListener
import com.gardevia.documentdetection.crop.computeFitScale
import com.gardevia.documentdetection.crop.widget.touch.PointEventListener
import com.gardevia.documentdetection.crop.widget.touch.PointGeometry
import com.gardevia.documentdetection.crop.widget.touch.clampToView
import com.gardevia.documentdetection.imaging.ImageUtils
import org.opencv.core.Size

/**
 * Overlay of CropPolygon: draws the four crop corners (keys 0..3: top-left, top-right,
 * bottom-right, bottom-left) and their outline over the picture, and moves the corner that
 * TouchHandler picks. The picture is taken to be shown centred and shrunk to fit (never
 * enlarged) in a view of this view's size.
 */
class CropPointsView : View, PointEventListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Pixel size of the picture the corners belong to. */
    var sourceSize: Size = Size(1.0, 1.0)

    var pointListener: CornerListener? = null

    /**
     * Keyed by corner number and held in view coordinates; the points getter converts them back to
     * picture pixels.
     */
    private val viewPoints = HashMap<Int, PointF>()

    /**
     * Holds the key of the dragged corner. INVALID_POINTER_ID (-1) matches no key, so drags do
     * nothing until a corner is picked.
     */
    private var activePointer = INVALID_POINTER_ID

    private val cornerRadius = ImageUtils.dpToPx(context, 10f).toFloat()

    private val linePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = ImageUtils.dpToPx(context, 2f).toFloat()
        color = Color.rgb(115, 203, 255)
    }

    private val cornerPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.argb(160, 115, 203, 255)
    }

    /**
     * Set with positions in this view (as [toViewPoint] gives them); read back as the same
     * corners in picture pixels.
     */
    var points: Map<Int, PointF>
        get() = viewPoints.mapValues { toSourcePoint(it.value) }
        set(value) {
            viewPoints.clear()
            // Each point is copied, so dragging never moves the caller's PointF objects.
            value.forEach { (key, point) -> viewPoints[key] = PointF(point.x, point.y) }
            invalidate()
        }

    private fun fitScale() = sourceSize.computeFitScale(Size(width.toDouble(), height.toDouble()))

    /**
     * Example: with scale 2, a 2000x1000 picture takes 1000x500 in a 1000x1000 view, so offsetX is
     * 0 and offsetY is 250.
     */
    private fun offsetX(scale: Float) = (width - sourceSize.width.toFloat() / scale) / 2

    private fun offsetY(scale: Float) = (height - sourceSize.height.toFloat() / scale) / 2

    /** Maps a point in picture pixels to this view. */
    fun toViewPoint(p: PointF): PointF {
        val scale = fitScale()
        // Scale is picture pixels per view pixel. With the numbers above, picture point (400, 200)
        // lands at view (200, 350).
        return PointF(p.x / scale + offsetX(scale), p.y / scale + offsetY(scale))
    }

    private fun toSourcePoint(p: PointF): PointF {
        val scale = fitScale()
        // Exact inverse of toViewPoint, so it uses the same scale and offsets.
        return PointF((p.x - offsetX(scale)) * scale, (p.y - offsetY(scale)) * scale)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The outline needs all four corners.
        if (viewPoints.size < 4) return
        val path = Path()
        (0..3).forEach { key ->
            val p = viewPoints[key] ?: return
            if (key == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        path.close()
        canvas.drawPath(path, linePaint)
        // The circles are drawn after the outline, so they sit on top of it.
        viewPoints.values.forEach { canvas.drawCircle(it.x, it.y, cornerRadius, cornerPaint) }
    }

    override fun setActivePointer(pointerId: Int) {
        activePointer = pointerId
        // The listener gets the touched corner in picture pixels.
        viewPoints[pointerId]?.let { pointListener?.onCornerTouched(toSourcePoint(it)) }
    }

    /** The key of the corner nearest to [pos], or INVALID_POINTER_ID when there is none. */
    override fun findPointerIndex(pos: PointF?): Int {
        if (pos == null || viewPoints.isEmpty()) return INVALID_POINTER_ID
        // The keys are sorted, so the index nearestPointIndex returns maps back to a corner key.
        val keys = viewPoints.keys.sorted()
        return keys[PointGeometry.nearestPointIndex(keys.map { viewPoints.getValue(it) }, pos)]
    }

    /** Moves the active corner by [position], a delta since the previous move. */
    override fun onPointerDrag(position: PointF?) {
        // Nothing moves while no corner is active.
        val point = viewPoints[activePointer] ?: return
        if (position == null) return
        point.offset(position.x, position.y)
        // Keeps the moved corner inside the view.
        point.clampToView(this)
        invalidate()
        // The listener gets picture pixels, not view pixels.
        pointListener?.onCornerMoved(toSourcePoint(point))
    }

    override fun onPointerUp(position: PointF?) {
        viewPoints[activePointer]?.let { pointListener?.onCornerReleased(toSourcePoint(it)) }
    }
}
