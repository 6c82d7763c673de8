/*
 * Replaces the pending activity transition with slide-in-right, slide-out-left animations.
 */
package com.gardevia.common

import android.app.Activity
import com.gardevia.zipcardscan.R

fun Activity.slideInRight() {
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}
