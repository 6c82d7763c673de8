/*
 * Clips an ImageView's drawing to a rounded rectangle, or to a half-width radius when
 * roundAsCircle is set. The constructors read the attributes once, and those settle which radius
 * is used. Each onDraw then rebuilds the clip path from the current width and height before the
 * image is drawn, so mPath and mRect are reused scratch objects, not lasting state.
 */
package com.gardevia.zipcardscan.presentation.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.gardevia.common.Logger
import com.gardevia.common.ScreenUtils
import com.gardevia.zipcardscan.R.styleable as CornerImageViewAttrs

open class CornerImageView : ImageView {

    private var roundAsCircle: Boolean = false
    /**
     * Radius in dp, turned into pixels at draw time; it stays 10 unless the XML attribute
     * overrides it.
     */
    private var cornerRadius = 10

    var mPath: Path = Path()
    var mRect: RectF = RectF(0f, 0f, 0f, 0f)

    constructor(context: Context) : super(context) {
        loadAttributes(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet? = null) {

        // The code-only constructor passes no attrs, so the defaults above stay in effect.
        if (attrs != null) {
            try {
                val attributes = context.theme.obtainStyledAttributes(attrs, CornerImageViewAttrs.CornerImageView, 0, 0)
                try {
                    cornerRadius = attributes.getInt(CornerImageViewAttrs.CornerImageView_civ_cornerRadius, 10)
                    roundAsCircle = attributes.getBoolean(CornerImageViewAttrs.CornerImageView_civ_roundAsCircle, false)
                } finally {
                    attributes.recycle()
                }
            } catch (e: Exception) {
                // A failure while reading attributes is logged instead of failing inflation, and
                // keeps whichever values were already assigned.
                Logger.log(e.message, e)
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        mRect.right = width.toFloat()
        mRect.bottom = height.toFloat()

        // Half the width makes a circle only on a square view; a 200x100 px view becomes a pill
        // with 100 px ends. A zero width falls back to the dp radius.
        val radius = if (roundAsCircle && width != 0) {
            (width / 2).toFloat()
        } else {
            ScreenUtils.dpToPx(context, cornerRadius).toFloat()
        }

        // The path is emptied first, so it holds only this draw's rounded rect.
        mPath.reset()
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW)

        // Clipping before super.onDraw keeps the image inside the rounded shape.
        canvas?.clipPath(mPath)
        super.onDraw(canvas)
    }

}
