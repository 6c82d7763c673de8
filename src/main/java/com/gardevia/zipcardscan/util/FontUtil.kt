/*
 * Top-level helpers that set one Montserrat weight on a TextView, each loading the typeface from
 * that view's own context.
 */
package com.gardevia.zipcardscan.util

import android.widget.TextView

/**
 * A null view is skipped without error, and every helper below follows the same null-safe pattern,
 * so callers need no null check of their own.
 */
fun applyRegularTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadRegular(view.context) }
}

fun applySemiBoldTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadSemiBold(view.context) }
}

fun applyBoldTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadBold(view.context) }
}

fun applyExtraBoldTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadExtraBold(view.context) }
}

fun applyMediumTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadMedium(view.context) }
}

fun applyThinTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadThin(view.context) }
}

fun applyLightTypeface(view: TextView?) {
    view?.let { it.typeface = MontserratFonts.loadLight(view.context) }
}
