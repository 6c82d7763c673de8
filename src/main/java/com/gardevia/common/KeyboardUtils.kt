/*
 * Hides the soft keyboard for the activity's focused view.
 */
package com.gardevia.common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(context: Context?) {
        // A non-activity context, a null context or no focused view does nothing, since the window
        // token comes from the focused view.
        if (context != null && context is Activity) {
            val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            if (context.currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(context.currentFocus!!.windowToken, 0)
            }
        }
    }
}
