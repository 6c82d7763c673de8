package com.gardevia.ui.rating

import android.content.Context
import com.gardevia.core.util.DateUtils
import com.gardevia.core.util.SharedPrefsHelper

object RatingDialogFactory {

    /**
     * Shows the rating dialog and returns its builder, whose font setters restyle the shown texts.
     */
    fun createBuilderWithFonts(context: Context, appName: String): RatingDialogBuilder =
        RatingDialog(context, appName).show()

    /**
     * Same, but shows the dialog only when a day has passed since the first ask (then counts again
     * from this showing), and gives null instead of throwing when the dialog can't be built or shown.
     */
    fun createBuilderWithFontsOrNull(context: Context, appName: String): RatingDialogBuilder? {
        // An unset date reads as "" and counts as today, so the first ask stores it and shows nothing.
        val asked = SharedPrefsHelper.getString(context, ASKED_DATE_KEY)
        // At least one full day must have passed before anything is shown.
        if (DateUtils.daysSince(asked) < 1) {
            // Only a missing date is written here. Within the day after a real ask, the stored
            // date stays as it is.
            if (asked.isEmpty())
                SharedPrefsHelper.putValue(context, ASKED_DATE_KEY, DateUtils.getCurrentTimestamp())
            return null
        }
        return try {
            // The date is stored only after show() returned. If building or showing throws, the
            // old date stays and the next call tries again.
            createBuilderWithFonts(context, appName).also {
                SharedPrefsHelper.putValue(context, ASKED_DATE_KEY, DateUtils.getCurrentTimestamp())
            }
        } catch (e: Exception) {
            null
        }
    }

    private const val ASKED_DATE_KEY = "rate_asked_date"
}
