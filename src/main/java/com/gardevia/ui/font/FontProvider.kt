/*
 * Loads the semibold and bold typefaces from font files in the assets fonts folder, reading the
 * assets through the given context.
 */
package com.gardevia.ui.font

import android.content.Context
import android.graphics.Typeface

object FontProvider {
    fun getSemiboldTypeface(context: Context?): Typeface {
        return Typeface.createFromAsset(context?.assets, "fonts/SFUIDisplay-Semibold.otf")
    }

    fun getBoldTypeface(context: Context?): Typeface {
        return Typeface.createFromAsset(context?.assets, "fonts/SFUIDisplay-Bold.otf")
    }
}
