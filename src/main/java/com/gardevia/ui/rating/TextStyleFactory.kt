package com.gardevia.ui.rating

import android.content.Context

object TextStyleFactory {

    /**
     * Shows the rating dialog and returns its builder, whose font setters restyle the shown texts.
     */
    fun createBuilderWithFonts(context: Context, appName: String): RatingDialogBuilder =
        RatingDialog(context, appName).show()

    /**
     * Same, but gives null instead of throwing when the dialog can't be built or shown.
     */
    fun createBuilderWithFontsOrNull(context: Context, appName: String): RatingDialogBuilder? =
        try {
            createBuilderWithFonts(context, appName)
        } catch (e: Exception) {
            null
        }
}
