/*
 * Places a phone call after a permission request and a confirmation dialog. callPhone hands
 * PermissionHelper the CALL_PHONE permission, a callback that builds the dialog and passes it to
 * onDialog, and onDialog itself. The dialog's Ok button starts the call.
 */
package com.gardevia.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import com.gardevia.permission.PermissionHelper
import com.gardevia.zipcardscan.R

object PhoneCallHelper {

    fun callPhone(activity: Activity, phone: String, onDialog: (Dialog) -> Unit) {
        // Exceptions from the request are only logged, and the caller gets no dialog.
        try {
            PermissionHelper.requestPermission(
                activity,
                Manifest.permission.CALL_PHONE,
                "Phone call",
                activity.getString(R.string.const_app_name) + " will start call to this phone number.",
                { onDialog(createDialog(activity, phone)) },
                { },
                onDialog
            )
        }
        catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * show() displays the dialog before returning it.
     */
    private fun createDialog(activity: Activity, phoneNumber: String): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle("Call to: " + phoneNumber)
            .setPositiveButton("Ok") { dialog, _ ->
                dialog.cancel()
                dial(activity, phoneNumber)
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun dial(activity: Activity, phoneNumber: String) {
        try {
            activity.startActivity(createDialIntent(phoneNumber))
        }
        catch (e: Exception) {
            logException(e)
        }
    }

    private fun createDialIntent(phoneNumber: String): Intent {
        // ACTION_CALL places the call immediately and throws SecurityException without CALL_PHONE;
        // dial catches and logs that exception.
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$phoneNumber")
        return intent
    }
}
