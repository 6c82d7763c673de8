/*
 * Shows short or long toasts from a Context that may be null.
 */
package com.gardevia.common

import android.content.Context
import android.widget.Toast

fun Context?.showShortToast(text: String) {
    showToast(text, Toast.LENGTH_SHORT)
}

fun Context?.showLongToast(text: String) {
    showToast(text, Toast.LENGTH_LONG)
}

/**
 * A null context skips the toast silently.
 */
private fun Context?.showToast(text: String, length: Int) {
    if (this != null) {
        Toast.makeText(this, text, length).show()
    }
}
