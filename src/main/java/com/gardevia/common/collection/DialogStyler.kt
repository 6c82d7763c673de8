/*
 * Looks up a dialog's message, title and first two buttons by id in its window and gives the
 * message the regular typeface and the other three the medium typeface.
 */
package com.gardevia.common.collection

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.karumi.dexter.R
import com.gardevia.zipcardscan.util.applyMediumTypeface
import com.gardevia.zipcardscan.util.applyRegularTypeface

fun styleDialogText(dialog: Dialog?) {
    // A null dialog is skipped entirely. A missing window or view gives a null lookup, which is
    // passed to the typeface helpers unchanged.
    dialog?.run {
        try {
            val messageText = window?.findViewById<TextView>(android.R.id.message)
            // The title id comes from the imported R class, while the other three ids come from
            // android.R.
            val titleText = window?.findViewById<TextView>(R.id.alertTitle)
            val buttonOne = window?.findViewById<Button>(android.R.id.button1)
            val buttonTwo = window?.findViewById<Button>(android.R.id.button2)

            applyRegularTypeface(messageText)
            applyMediumTypeface(titleText)
            applyMediumTypeface(buttonOne)
            applyMediumTypeface(buttonTwo)
        } catch (exception: Exception) {
            // Styling is optional; failures are ignored.
        }
    }
}
