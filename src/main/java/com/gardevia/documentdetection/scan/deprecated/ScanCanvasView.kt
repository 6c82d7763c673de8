/*
 * Keeps a list of Shape objects, each with a fill Paint and an outline Paint, and draws them in
 * the order they were added, resized to the view's size minus its padding. addShape and
 * clearShapes only change the list; the view shows the change the next time onDraw runs.
 */
package com.gardevia.documentdetection.scan.deprecated

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.View

class ScanCanvasView : View {

    private val shapes = ArrayList<DrawnShape>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Example: a 200-pixel-wide view with 10 pixels of padding on each side gives 180, and the
        // result turns zero or negative once the padding reaches the view's size.
        val usableWidth = width - paddingLeft - paddingRight
        val usableHeight = height - paddingTop - paddingBottom

        for (drawnShape in shapes) {

            // Resize each shape to the area inside the padding
            drawnShape.shape.resize(usableWidth.toFloat(), usableHeight.toFloat())
            drawnShape.draw(canvas)
        }
    }

    /**
     * Later shapes paint over earlier ones, since onDraw walks the list in insertion order.
     */
    fun addShape(shape: Shape, paint: Paint, border: Paint) {
        val drawnShape = DrawnShape(shape, paint, border)
        shapes.add(drawnShape)
    }

    fun clearShapes() {
        shapes.clear()
    }

    inner class DrawnShape(val shape: Shape, private val paint: Paint, private val border: Paint) {

        init {
            // This sets the style on the caller's Paint object itself, so that same Paint becomes
            // an outline anywhere else it is used.
            border.style = Paint.Style.STROKE
        }

        fun draw(canvas: Canvas) {
            // The fill is drawn first and the outline after it, so the border stays on top of the
            // fill.
            shape.draw(canvas, paint)
            border?.let { shape.draw(canvas, border) }
        }
    }
}
