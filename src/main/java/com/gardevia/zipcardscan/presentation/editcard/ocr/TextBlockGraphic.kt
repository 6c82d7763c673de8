/*
 * Draws one recognized text line as a translucent filled box on FieldsDisplayView and tests
 * whether a view point lies inside that box. Drawing and hit testing both map the line's bounding
 * box from image pixels through the overlay's scale factors, so what is drawn and what is tappable
 * always agree.
 */
package com.gardevia.zipcardscan.presentation.editcard.ocr

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.firebase.ml.vision.text.FirebaseVisionText

class TextBlockGraphic(
    overlay: FieldsDisplayView,
    val line: FirebaseVisionText.Line?
) : FieldsDisplayView.OverlayGraphic(overlay) {
    companion object {
        /**
         * Paints are shared by all instances and created by the first one.
         */
        private var fillPaint: Paint? = null
        private var textPaint: Paint? = null
        private val HIGHLIGHT_COLOR = Color.argb(41,18, 92, 251)
    }

    init {

        if (fillPaint == null) {
            fillPaint = Paint()
            fillPaint?.color = HIGHLIGHT_COLOR
            fillPaint?.style = Paint.Style.FILL
            fillPaint?.strokeWidth = 3.0f
        }

        if (textPaint == null) {
            textPaint = Paint()
            textPaint?.color = HIGHLIGHT_COLOR
            textPaint?.textSize = 54.0f
        }

        // Asks the overlay to redraw each time a graphic is created.
        invalidateOverlay()
    }

    fun containsPoint(x: Float, y: Float): Boolean {
        // A graphic without a line never matches a tap and draws nothing.
        if (line == null) {
            return false
        }
        val inputRect = RectF(line.boundingBox)
        val postRect = mapRect(inputRect)
        return postRect.contains(x, y)
    }

    fun draw(canvas: Canvas) {
        if (line == null) {
            return
        }
        val inputRect = RectF(line.boundingBox)
        val postRect = mapRect(inputRect)
        canvas.drawRect(postRect, fillPaint!!)
    }
}
