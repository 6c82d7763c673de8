/*
 * Wraps Android runtime permission requests for one permission or several around Dexter, with an
 * explanatory dialog shown first and a route to the app's system settings page. A public request
 * first checks the current grant state and calls onGranted at once when nothing is missing.
 * Otherwise it shows the rationale dialog, and only its positive button starts the Dexter request,
 * whose listener turns the outcome into onGranted or onDenied. When a denial is permanent, a
 * second dialog offers the settings screen. Each dialog that is actually shown is passed to
 * onDialog.
 */
package com.gardevia.permission

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener
import com.gardevia.common.log
import com.gardevia.common.logError

object PermissionHelper {

    /**
     * Checks every entry without stopping early, so the result is true only when all are granted.
     * An empty list therefore yields true, and any exception thrown by the check yields false.
     */
    private fun arePermissionsGranted(activity: Activity, list: ArrayList<String>): Boolean {
        try {
            var isAllGranted = true
            for (permission in list) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false
                }
            }
            return isAllGranted
        } catch (ex: Exception) {
            return false
        }
    }

    /**
     * Returns the dialog already on screen, or null if building or showing it throws. Each button
     * runs its callback and then cancels the dialog.
     */
    private fun showRationaleDialog(activity: Activity, title: String, description: String, onPositive: () -> Unit, onNegative: () -> Unit): Dialog? {
        try {
            return AlertDialog.Builder(activity)
                    .apply {
                        setTitle(title)
                        setMessage(description + "\n\n" + "This app needs permission to use this feature.")
                        setPositiveButton("Ok", { dialogInterface, _ ->
                            onPositive()
                            dialogInterface.cancel()
                        })
                        setNegativeButton("Cancel", { dialogInterface, _ ->
                            onNegative()
                            dialogInterface.cancel()
                        })
                    }
                    .show()
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Unlike the rationale dialog, it takes no callbacks: the positive button opens the settings
     * page and the negative button only closes the dialog.
     */
    private fun buildSettingsDialog(activity: Activity, title: String, description: String): Dialog? {
        try {
            return AlertDialog.Builder(activity)
                    .apply {
                        setTitle(title)
                        setMessage(description + "\n\n" + "This app needs permission to use this feature. You can grant them in app settings.")
                        // The dialog is cancelled before the settings activity starts.
                        setPositiveButton("SETTINGS", { dialogInterface, _ ->
                            dialogInterface.cancel()
                            startAppSettings(activity)
                        })
                        setNegativeButton("Cancel", { dialogInterface, _ ->
                            dialogInterface.cancel()
                        })
                    }
                    .show()
        } catch (ex: Exception) {
            return null
        }
    }

    // navigating user to app settings
    private fun startAppSettings(activity: Activity) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", activity.packageName, null)
            // The request code is fixed at 101, and any failure to start the settings activity is
            // swallowed silently.
            activity.startActivityForResult(intent, 101)
        } catch (ex: Exception) {
        }
    }

    fun requestPermission(activity: Activity, permission: String, title: String, description: String, onGranted: () -> Unit, onDenied: () -> Unit, onDialog: (Dialog) -> Unit) {// request permission with rationale explanation

        val list = arrayListOf(permission)
        // A one-element list lets the single-permission path reuse the shared grant check.
        if (arePermissionsGranted(activity, list)) {// all permissions already granted
            onGranted()
        } else {// status = PERMISSION_DENIED

            // If the rationale dialog cannot be shown, null comes back, so neither onGranted nor
            // onDenied runs and onDialog gets nothing.
            showRationaleDialog(activity, title, description, {// show rationale to user onPositive:

                Dexter.withActivity(activity)
                        .withPermission(permission)
                        .withListener(object : PermissionListener {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {// permission granted
                                onGranted()
                            }

                            // The user has already seen the app's own rationale, so the request
                            // goes straight on to the system prompt instead of being held.
                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                                token?.continuePermissionRequest()
                            }

                            // onDenied always fires first; the settings dialog follows only for a
                            // permanent denial and a non-null response.
                            override fun onPermissionDenied(response: PermissionDeniedResponse?) {// permission denied
                                onDenied()
                                // check for permanent denial of any permission
                                response?.let {
                                    if (response.isPermanentlyDenied) {// permission is denied permanently, navigate user to app settings
                                        buildSettingsDialog(activity, title, description)?.let {
                                            onDialog(it)
                                        }
                                    }
                                }
                            }
                        })
                        .onSameThread()
                        .withErrorListener({ logError(it.name) })
                        .check()

            }) { onDenied() }?.let { onDialog(it) }

        }
    }

    /**
     * onGranted fires only when every permission is granted; otherwise onDenied fires, followed by
     * the settings dialog when any permission is denied permanently.
     */
    fun requestPermissions(activity: Activity, permissions: ArrayList<String>, title: String, description: String, onGranted: () -> Unit, onDenied: () -> Unit, onDialog: (Dialog) -> Unit) {// request multiple permissions with rationale explanation

        // With several permissions, a single missing grant sends the whole set through the
        // rationale dialog, including permissions that are already granted.
        if (arePermissionsGranted(activity, permissions)) {// all permissions already granted
            onGranted()
        } else {// status = PERMISSION_DENIED

            showRationaleDialog(activity, title, description, {// show rationale to user onPositive:

                Dexter.withActivity(activity)
                        .withPermissions(permissions)
                        .withListener(object : MultiplePermissionsListener {
                            // A null report only skips the logging and both callbacks. Nothing is
                            // reported back in that case.
                            override fun onPermissionsChecked(report: MultiplePermissionsReport?) { // check if all permissions granted
                                // log granted and denied permissions
                                report?.grantedPermissionResponses?.forEach { log("Granted permission ${it.permissionName}") }
                                report?.deniedPermissionResponses?.forEach { log("Denied permission ${it.permissionName}") }

                                report?.let {
                                    // A mix such as two granted and one denied counts as denied,
                                    // so onGranted cannot fire for a partial grant.
                                    if (report.areAllPermissionsGranted()) {
                                        onGranted()
                                    } else {
                                        onDenied()
                                        if (report.isAnyPermissionPermanentlyDenied) {
                                            buildSettingsDialog(activity, title, description)?.let { onDialog(it) }
                                        }
                                    }
                                }
                            }

                            // The pending requests are logged, and then the system prompt proceeds
                            // without a second rationale.
                            override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                                log(permissions.toString())
                                token?.continuePermissionRequest()
                            }
                        })
                        .onSameThread()
                        .withErrorListener({ logError(it.name) })
                        .check()

            }) { onDenied() }?.let { onDialog(it) }

        }
    }
}
