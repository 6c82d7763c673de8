/*
 * Sets a TextView's typeface through the app's typeface helpers. The choice is an integer from the
 * ftv_typeface XML attribute, or 2 (bold) when the view is built in code.
 */
package com.gardevia.zipcardscan.presentation.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.gardevia.zipcardscan.R.styleable as FontTextViewAttrs
import com.gardevia.zipcardscan.util.applyBoldTypeface
import com.gardevia.zipcardscan.util.applyExtraBoldTypeface
import com.gardevia.zipcardscan.util.applyLightTypeface
import com.gardevia.zipcardscan.util.applyRegularTypeface

class FontTextView : TextView {

    constructor(context: Context) : super(context) {
        setTypeface(2)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val attributes = context.theme.obtainStyledAttributes(attrs, FontTextViewAttrs.FontTextView, 0, 0)
        try {
            val typefaceFlag = attributes.getInt(FontTextViewAttrs.FontTextView_ftv_typeface, 2)
            setTypeface(typefaceFlag)
        } finally {
            attributes.recycle()
        }
        // Font padding is turned off only for XML inflation; the code-only constructor keeps the
        // TextView default.
        setIncludeFontPadding(false)
    }


    private fun setTypeface(typeface: Int) {
        // Several codes share a helper: 0 and 1 give extra bold, and 3, 4, 6 and 7 give regular. A
        // value outside 0–7 matches no branch and leaves the current typeface unchanged.
        when (typeface) {
            0 -> applyExtraBoldTypeface(this)
            1 -> applyExtraBoldTypeface(this)
            2 -> applyBoldTypeface(this)
            3 -> applyRegularTypeface(this)
            4 -> applyRegularTypeface(this)
            5 -> applyLightTypeface(this)
            6 -> applyRegularTypeface(this)
            7 -> applyRegularTypeface(this)
        }
    }
}
