package com.gardevia.zipcardscan.presentation.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.gardevia.zipcardscan.attrs.FontTextViewAttrs
import com.gardevia.zipcardscan.util.FontUtil

class FontTextView : TextView {

    constructor(context: Context) : super(context) {
        // Without attributes the view falls back to code 2, the bold face, matching the default
        // used when the XML gives no typeface value.
        setTypeface(2)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val attributes = context.theme.obtainStyledAttributes(attrs, FontTextViewAttrs.FontTextView, 0, 0)
        try {
            // Index 4 is read from the FontTextView styleable; a missing attribute yields 2, so
            // bold is the default here too.
            val typefaceFlag = attributes.getInt(4, 2)
            setTypeface(typefaceFlag)
        } finally {
            attributes.recycle()
        }
        setIncludeFontPadding(false)
    }


    private fun setTypeface(typeface: Int) {
        // Codes outside 0 to 7 match no branch and leave the platform typeface unchanged; 6 and 7
        // both apply the regular face.
        when (typeface) {
            0 -> FontUtil.applyBlack(this)
            1 -> FontUtil.applyBlackItalic(this)
            2 -> FontUtil.applyBold(this)
            3 -> FontUtil.applyBookItalic(this)
            4 -> FontUtil.applyItalic(this)
            5 -> FontUtil.applyLightItalic(this)
            6 -> FontUtil.applyRegular(this)
            7 -> FontUtil.applyRegular(this)
        }
    }
}
