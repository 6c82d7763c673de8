/*
 * Shows the BSImagePicker bottom sheet only once PermissionHelper reports READ_EXTERNAL_STORAGE as
 * granted. The caller's onDialog callback is handed to PermissionHelper unchanged. The picker is
 * built in multi-select mode and shown in the given FragmentManager under the tag "picker".
 */
package com.gardevia.zipcardscan.presentation.gallery

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.support.v4.app.FragmentManager
import com.asksira.bsimagepicker.BSImagePicker
import com.gardevia.permission.PermissionHelper

object GalleryPicker {

    fun showPicker(
        activity: Activity,
        fm: FragmentManager,
        onDialog: (dialog: Dialog) -> Unit
    ) {

        PermissionHelper.requestPermission(
            activity = activity,
            permission = Manifest.permission.READ_EXTERNAL_STORAGE,
            title = "Gallery",
            description = "${activity.getString(com.gardevia.zipcardscan.R.string.const_app_name)} will display your camera roll so you can pick a photo for your card.",
            onGranted = {
                BSImagePicker.Builder(activity.getString(com.gardevia.zipcardscan.R.string.file_provider_authority))
                    .isMultiSelect().setMinimumMultiSelectCount(1).setMultiSelectBarBgColor(android.R.color.white)
                    .setMultiSelectTextColor(com.gardevia.zipcardscan.R.color.primary_text)
                    .setMultiSelectDoneTextColor(com.gardevia.zipcardscan.R.color.colorAccent)
                    .setOverSelectTextColor(com.gardevia.zipcardscan.R.color.error_text).disableOverSelectionMessage()
                    .build().show(fm, "picker")
            },
            onDenied = { },
            onDialog = onDialog
        )
    }
}
