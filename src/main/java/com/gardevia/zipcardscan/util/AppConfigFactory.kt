/*
 * Builds the rating dialog builder, titled with the app name string, with Montserrat fonts
 * applied: bold for the button, link and title, and regular for the body text.
 */
package com.gardevia.zipcardscan.util

import android.content.Context
import com.gardevia.ui.rating.RatingDialogBuilder
import com.gardevia.ui.rating.RatingDialogFactory
import com.gardevia.zipcardscan.R

object AppConfigFactory {

    fun buildRatingDialog(context: Context) =
        RatingDialogFactory.createBuilderWithFonts(context, context.getString(R.string.const_app_name))
            .setButtonFont(MontserratFonts.loadBold(context))
            .setLinkFont(MontserratFonts.loadBold(context))
            .setBodyFont(MontserratFonts.loadRegular(context))
            .setTitleFont(MontserratFonts.loadBold(context))

    /**
     * Runs the same chain as buildRatingDialog, but the safe calls skip every font setter when the
     * factory yields null, so callers receive null instead of a builder.
     */
    fun buildRatingDialogOrNull(context: Context): RatingDialogBuilder? =
        RatingDialogFactory.createBuilderWithFontsOrNull(context, context.getString(R.string.const_app_name))
            ?.setButtonFont(MontserratFonts.loadBold(context))
            ?.setLinkFont(MontserratFonts.loadBold(context))
            ?.setBodyFont(MontserratFonts.loadRegular(context))
            ?.setTitleFont(MontserratFonts.loadBold(context))
}
