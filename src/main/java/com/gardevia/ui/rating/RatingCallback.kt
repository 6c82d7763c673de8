/*
 * Single-method listener passed to RatingDialogBuilder.setCallback and invoked through onRate.
 */
package com.gardevia.ui.rating

interface RatingCallback {
    fun onRate()
}
