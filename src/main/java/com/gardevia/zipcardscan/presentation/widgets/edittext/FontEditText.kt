/*
 * EditText that turns off the extra font padding and applies a typeface picked by the integer
 * ftv_typeface XML attribute. setTypeface maps each id to one of four typefaces.
 */
package com.gardevia.zipcardscan.presentation.widgets.edittext

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.gardevia.zipcardscan.R.styleable as FontTextViewAttrs
import com.gardevia.zipcardscan.util.applyBoldTypeface
import com.gardevia.zipcardscan.util.applyExtraBoldTypeface
import com.gardevia.zipcardscan.util.applyLightTypeface
import com.gardevia.zipcardscan.util.applyRegularTypeface

open class FontEditText : EditText {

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

            // Defaults to 2 (bold) when the attribute is not set in XML.
            val fontId = styledAttributes.getInt(FontTextViewAttrs.FontTextView_ftv_typeface, 2)
            setTypeface(fontId)
        } finally {
            styledAttributes.recycle()
        }
    }
    //endregion

    //region Public Methods
    fun setTypeface(fontId: Int) {
        // Ids 0 and 1 both give extra bold, and 3, 4 and 6 all give regular. Any id outside 0–6
        // matches no branch and leaves the current typeface as it is.
        when (fontId) {
            0 -> applyExtraBoldTypeface(this)
            1 -> applyExtraBoldTypeface(this)
            2 -> applyBoldTypeface(this)
            3 -> applyRegularTypeface(this)
            4 -> applyRegularTypeface(this)
            5 -> applyLightTypeface(this)
            6 -> applyRegularTypeface(this)
        }
    }
    //endregion
}
