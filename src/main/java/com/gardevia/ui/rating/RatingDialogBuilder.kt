/*
 * Fluent setup for a rating dialog: the callback and font setters return the builder for chaining,
 * while dismissRate, whose flag defaults to true, returns nothing.
 */
package com.gardevia.ui.rating

import android.graphics.Typeface

interface RatingDialogBuilder {

    fun setCallback(callback: RatingCallback): RatingDialogBuilder

    fun dismissRate(dismiss: Boolean = true)

    fun setTitleFont(typeface: Typeface): RatingDialogBuilder

    fun setBodyFont(typeface: Typeface): RatingDialogBuilder

    fun setButtonFont(typeface: Typeface): RatingDialogBuilder

    fun setLinkFont(typeface: Typeface): RatingDialogBuilder

}
