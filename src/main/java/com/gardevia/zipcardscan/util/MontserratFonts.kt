/*
 * Loads Montserrat typefaces in seven weights from the assets fonts folder, with one function per
 * weight. Each function calls Typeface.createFromAsset on the given context's assets.
 */
package com.gardevia.zipcardscan.util

import android.content.Context
import android.graphics.Typeface

object MontserratFonts {
    /**
     * Nothing here caches the Typeface, so callers such as AppConfigFactory make a new
     * createFromAsset call each time they ask for a font.
     */
    fun loadRegular(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Regular.ttf")

    fun loadSemiBold(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-SemiBold.ttf")

    fun loadBold(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Bold.ttf")

    fun loadExtraBold(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-ExtraBold.ttf")

    fun loadMedium(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Medium.ttf")

    fun loadThin(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Thin.ttf")

    fun loadLight(context: Context?): Typeface =
        Typeface.createFromAsset(context?.assets, "fonts/Montserrat-Light.ttf")
}
