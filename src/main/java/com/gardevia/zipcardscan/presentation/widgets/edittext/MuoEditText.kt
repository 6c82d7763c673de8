/*
 * FontEditText that also reads horizontal, top and bottom padding from the ftv_ XML attributes and
 * passes each text change on to EditTextChangeListener instances. The padding values are read in
 * the constructor and then applied once, after the typed array is recycled.
 */
package com.gardevia.zipcardscan.presentation.widgets.edittext

import android.content.Context
import android.util.AttributeSet
import com.gardevia.common.ScreenUtils
import com.gardevia.zipcardscan.R.styleable as FontTextViewAttrs
import kotlin.math.roundToInt

class MuoEditText : FontEditText {

    //region Constructor
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val styledAttributes = context.theme.obtainStyledAttributes(
                attributeSet,
                FontTextViewAttrs.FontTextView,
                0, 0
        )

        try {
            includeFontPadding = false

            val fontId = styledAttributes.getInt(FontTextViewAttrs.FontTextView_ftv_typeface, 2)

            // getDimension returns pixels. The fallbacks turn 20 dp and DEFAULT_PADDING_DP (12 dp)
            // into pixels. The same horizontal value is used for both the left and right sides.
            horizontalPadding = styledAttributes.getDimension(FontTextViewAttrs.FontTextView_ftv_horizontalPadding, ScreenUtils.dpToPx(context, 20).toFloat())
            topPadding = styledAttributes.getDimension(FontTextViewAttrs.FontTextView_ftv_topPadding, ScreenUtils.dpToPx(context, DEFAULT_PADDING_DP).toFloat())
            bottomPadding = styledAttributes.getDimension(FontTextViewAttrs.FontTextView_ftv_bottomPadding, ScreenUtils.dpToPx(context, DEFAULT_PADDING_DP).toFloat())

            setTypeface(fontId)
        } finally {
            styledAttributes.recycle()
            // Runs in finally, so padding is set even if reading the attributes throws. In that
            // case any value not yet read keeps its field initializer (horizontal 20f, top and
            // bottom 0f).
            applyPadding()
        }
    }
    //endregion

    //region Fields
    private val listeners = HashSet<EditTextChangeListener>()
    //endregion

    //region Private Properties
    private var horizontalPadding: Float = 20f
    private val DEFAULT_PADDING_DP = 12
    private var topPadding: Float = 0f
    private var bottomPadding: Float = 0f
    //endregion

    //region Private Methods
    private fun applyPadding() {
        // Each side is rounded to whole pixels, so a value of 20.6f becomes 21.
        setPadding(
                horizontalPadding.roundToInt(),
                topPadding.roundToInt(),
                horizontalPadding.roundToInt(),
                bottomPadding.roundToInt()
        )
    }
    //endregion

    //region Text Change Listeners
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        // A null text skips notification, so listeners always receive a non-null CharSequence.
        text?.let { notifyListeners(it, start, lengthBefore, lengthAfter) }
    }

    private fun notifyListeners(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // The super constructor can trigger onTextChanged before listeners is initialized
        listeners?.forEach { listener -> listener.onTextChanged(this, text, start, lengthBefore, lengthAfter) }
    }
    //endregion
}
