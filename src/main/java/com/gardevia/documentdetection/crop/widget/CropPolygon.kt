/*
 * Shows an image file with a draggable four-corner overlay on top and reads the edited corners
 * back. The layout supplies an ImageView and a CropPointsView. The points view is both the
 * coordinate space and the listener for a TouchHandler, and every touch on this container goes to
 * that handler. loadImage decodes the file with Glide and shows it. After the next layout pass it
 * tells the points view the bitmap size and places the detected corners in view coordinates.
 * getCropResult turns the overlay's keyed points into a DetectedRectangle.
 */
package com.gardevia.documentdetection.crop.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gardevia.documentdetection.R
import com.gardevia.documentdetection.crop.CornerListener
import com.gardevia.documentdetection.crop.toPointF
import com.gardevia.documentdetection.crop.widget.touch.TouchHandler
import com.gardevia.documentdetection.imaging.ImageUtils
import com.gardevia.documentdetection.result.DetectedRectangle
import java.io.File
import org.opencv.core.Point
import org.opencv.core.Size

class CropPolygon : FrameLayout {

    private var pointsView: CropPointsView? = null
    var mImageView: ImageView? = null


    private lateinit var mTouchHandler: TouchHandler


    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).also { inf ->
            addView(inf.inflate(R.layout.view_crop_polygon, this, false))
        }

        mImageView = findViewById(R.id.polygon_image_view)
        pointsView = findViewById(R.id.polygon_points_view)


        // mTouchHandler stays uninitialised if the view is absent.
        pointsView?.also {
            // The points view is passed twice: once as the view that touch coordinates are
            // converted into, and once as the PointEventListener that receives the press, drag and
            // release calls.
            mTouchHandler = TouchHandler(this, it, it)
        }
    }


    fun loadImage(imagePath: String, rectangle: DetectedRectangle) {
        // Nothing is loaded when the layout has no image view.
        if (mImageView == null) return

        // imagePath is resolved relative to the app's private files directory.
        val file = Uri.fromFile(File(context.filesDir, imagePath))

        Glide.with(this)
                .asBitmap()
                .load(file)
                .addListener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        mImageView?.setImageBitmap(resource)
                        // Corner placement waits for a global layout pass, because toViewPoint
                        // needs the image view laid out with the new bitmap.
                        mImageView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            @SuppressLint("UseSparseArrays")
                            override fun onGlobalLayout() {
                                // If the bitmap is null, the source size falls back to 1x1.
                                pointsView?.sourceSize = Size(resource?.width?.toDouble() ?: 1.0, resource?.height?.toDouble() ?: 1.0)

                                // Keys 0 to 3 take points[0], points[1], points[3] and points[2],
                                // in that order. So key 2 holds the fourth detected point and key
                                // 3 holds the third.
                                val map = rectangle.points.let {
                                    arrayListOf(
                                            pointsView!!.toViewPoint(it[0].toPointF()),
                                            pointsView!!.toViewPoint(it[1].toPointF()),
                                            pointsView!!.toViewPoint(it[3].toPointF()),
                                            pointsView!!.toViewPoint(it[2].toPointF()))
                                            .mapIndexed { index, pointF -> index to pointF }
                                            .toMap(HashMap())
                                }
                                pointsView?.points = map
                                // The listener removes itself so corners are placed once per load.
                                // Otherwise every later layout pass would reset the overlay and
                                // discard the user's drags.
                                mImageView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                            }
                        })
                        // Returning false lets Glide go on to deliver the result to its target as
                        // normal.
                        return false
                    }

                    // On a failed load nothing is shown and no corners are set.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                }).submit()
    }

    /**
     * Returns null unless ImageUtils.isQuadComplete accepts the current points. Keys 0, 1, 2 and 3
     * are passed to fromPoints as top-left, top-right, bottom-right and bottom-left. The map[i]!!
     * reads depend on that check.
     */
    fun getCropResult(): DetectedRectangle? {
        pointsView!!.let {
            val map = it.points
            return if (ImageUtils.isQuadComplete(map)) {
                val topLeft = map[0]!!.let { p -> Point(p.x.toDouble(), p.y.toDouble()) }
                val topRight = map[1]!!.let { p -> Point(p.x.toDouble(), p.y.toDouble()) }
                val bottomRight = map[2]!!.let { p -> Point(p.x.toDouble(), p.y.toDouble()) }
                val bottomLeft = map[3]!!.let { p -> Point(p.x.toDouble(), p.y.toDouble()) }
                DetectedRectangle.fromPoints(topLeft, topRight, bottomRight, bottomLeft)
            } else null
        }
    }

    fun setMotionListener(eventListener: CornerListener) {
        // Does nothing when the layout has no points view.
        pointsView?.pointListener = eventListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // handleTouch always returns true, so every non-null event is intercepted. Child views
        // never receive touches, and the whole gesture arrives at onTouchEvent.
        return ev?.let { mTouchHandler.handleTouch(it) }?: false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return event?.let { mTouchHandler.handleTouch(it) }?: false
    }
}
