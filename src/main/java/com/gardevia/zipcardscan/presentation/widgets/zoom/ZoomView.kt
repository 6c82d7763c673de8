/*
 * Shows a magnified square of a target image around a crop-polygon corner being dragged, with a
 * crosshair and an outline drawn on top. bindCropPolygon connects the inner CropMotionListener to
 * a CropPolygon, and setTargetView supplies the image to sample. Until a target is set, no image
 * is shown. Each corner event sets zoomVisible, crops the target bitmap around the point on the
 * main thread, and schedules a fade. The fade checks zoomVisible when it actually runs, so the
 * most recent event decides whether the view ends up shown or hidden.
 */
package com.gardevia.zipcardscan.presentation.widgets.zoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView
import com.gardevia.common.ColorResolver
import com.gardevia.common.Logger
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.show
import com.gardevia.documentdetection.DocumentDetector
import com.gardevia.documentdetection.crop.CornerListener
import com.gardevia.documentdetection.crop.widget.CropPolygon
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.presentation.widgets.CornerImageView
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class ZoomView : CornerImageView {

    //region Constructor
    constructor(context: Context) : super(context) {
        // FIT_XY stretches the cropped square to fill the whole view, and this stretching is what
        // magnifies it.
        scaleType = ImageView.ScaleType.FIT_XY
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        scaleType = ImageView.ScaleType.FIT_XY
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        scaleType = ImageView.ScaleType.FIT_XY
    }
    //endregion

    //region Constants
    private val ANIMATION_DURATION: Long = 300
    private val CROSSHAIR_WIDTH: Float = 1.5f
    private val OUTLINE_WIDTH: Float = 8f
    private val ZOOM_FACTOR: Float = 7.0f
    //endregion

    //region Properties
    private var sourceRect = Rect(0, 0, 0, 0)
    private val motionListener = CropMotionListener()
    private var targetView: ImageView? = null
    /**
     * Half the side length of the square taken from the target bitmap.
     */
    private var touchRadius = 100
    private var zoomVisible: Boolean = false
    //endregion

    //region Drawing Methods
    fun animateVisibility(visible: Boolean) {
        // A hide waits 200 ms but a show starts at once. If a corner is touched again during that
        // delay, zoomVisible becomes true, the pending hide fails the check and does nothing, and
        // the zoom stays visible.
        postDelayed({
            // Stops a running animation so the new fade starts from the current state.
            clearAnimation()

            if (zoomVisible == visible) {
                animate().alpha(if (visible) 1.0f else 0.0f)
                        .setDuration(ANIMATION_DURATION)
                        .withStartAction {
                            if (visible) {
                                show()
                            }
                        }
                        .withEndAction {
                            if (!visible) {
                                hide()
                            }
                        }
                        .start()
            }
        }, if (visible) 0 else 200)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // The crosshair and outline are drawn after the content, so they sit on top of the zoomed
        // image.
        super.dispatchDraw(canvas)
        drawCrosshair(canvas)
        drawOutline(canvas)
    }

    private fun drawOutline(canvas: Canvas?) {
        val outlinePaint = Paint()
        outlinePaint.color = ColorResolver.resolveColor(context, R.color.light_blue)
        outlinePaint.strokeWidth = OUTLINE_WIDTH
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.alpha = 230
        // mPath comes from CornerImageView and is stroked as drawn here.
        canvas?.drawPath(mPath, outlinePaint)
    }

    private fun drawCrosshair(canvas: Canvas?) {
        val crosshairPaint = Paint()
        crosshairPaint.color = ColorResolver.resolveColor(context, R.color.light_blue)
        crosshairPaint.isAntiAlias = true
        crosshairPaint.strokeWidth = CROSSHAIR_WIDTH
        crosshairPaint.style = Paint.Style.STROKE
        crosshairPaint.alpha = 230
        // Integer division picks the centre pixel: a width of 301 puts the vertical line at x =
        // 150.
        canvas?.drawLine((width / 2).toFloat(), 0f, (width / 2).toFloat(), height.toFloat(), crosshairPaint)
        canvas?.drawLine(0f, (height / 2).toFloat(), width.toFloat(), (height / 2).toFloat(), crosshairPaint)
    }
    //endregion

    //region API
    fun bindCropPolygon(cropPolygon: CropPolygon) {
        cropPolygon.setMotionListener(motionListener)
    }

    fun setTargetView(target: ImageView) {
        targetView = target
    }

    private fun displayImageAt(point: PointF, hideOnFinish: Boolean) = GlobalScope.async(Dispatchers.Main) {
        try {
            // The bitmap is cropped only when the target holds a BitmapDrawable. With no target,
            // or any other drawable, the previously shown image stays.
            val drawable = targetView?.drawable
            if (drawable is BitmapDrawable) {
                setImageBitmap(cropDrawable(drawable, point))
            }

        } catch (e: Exception) {
        }
    }

    //region Crop
    private fun pointToRect(point: PointF): Rect {
        // Square 2 * touchRadius wide around the point; for (150, 150) this gives left 50, top
        // 50, right 250, bottom 250.
        return Rect(
                (point.x - touchRadius).roundToInt(),
                (point.y - touchRadius).roundToInt(),
                (point.x + touchRadius).roundToInt(),
                (point.y + touchRadius).roundToInt()
        )
    }

    private fun cropDrawable(bitmapDrawable: BitmapDrawable, point: PointF): Bitmap? {
        return try {
            // The touch point is used directly as bitmap pixel coordinates, with no scaling from
            // the target view's size.
            val rect = pointToRect(point)
            val originalBitmap = bitmapDrawable.bitmap
            DocumentDetector.crop(originalBitmap, rect)

        } catch (e: Exception) {
            Logger.log(e.message, e)
            // On failure the result is null, so setImageBitmap clears the zoomed image.
            null
        }
    }
    //endregion
    //endregion

    //region Classes

    private inner class CropMotionListener : CornerListener {
        //region CornerListener
        override fun onCornerTouched(point: PointF) {
            // The flag is set before animateVisibility is called, so the delayed check matches and
            // the fade-in runs.
            zoomVisible = true
            displayImageAt(point, false)
            animateVisibility(true)
        }

        override fun onCornerMoved(point: PointF) {
            // Moving keeps the zoom shown and follows the corner.
            zoomVisible = true
            displayImageAt(point, false)
            animateVisibility(true)
        }

        override fun onCornerReleased(point: PointF) {
            // Release marks the zoom as hidden and schedules the delayed fade-out.
            zoomVisible = false
            displayImageAt(point, true)
            animateVisibility(false)
        }
        //endregion
    }
    //endregion
}
