package com.gardevia.common

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat

object ColorResolver {

    /**
     * Resolves a colour resource to its ARGB value for the context's theme.
     */
    fun resolveColor(context: Context, @ColorRes colorRes: Int): Int {
        // ContextCompat also works on API levels before the themed getColor existed.
        return ContextCompat.getColor(context, colorRes)
    }
}
