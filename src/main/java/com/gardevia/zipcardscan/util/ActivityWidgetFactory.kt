/*
 * Creates a new DeleteDialog bound to the given activity on every call.
 */
package com.gardevia.zipcardscan.util

import android.app.Activity
import com.gardevia.zipcardscan.presentation.widgets.dialog.DeleteDialog

object ActivityWidgetFactory {
    fun createDeleteDialog(activity: Activity) = DeleteDialog(activity)
}
