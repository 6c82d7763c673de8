package com.gardevia.zipcardscan.presentation.gallery

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.support.v4.app.FragmentManager
import com.asksira.bsimagepicker.a_2.a_3
import com.gardevia.permission.PermissionHelper

object GalleryPicker {

    /**
     * Asks for storage read permission first and opens the image picker only after it is granted;
     * cancelling does nothing.
     */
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
                a_3(activity.getString(com.gardevia.zipcardscan.R.string.file_provider_authority))
                    .a().a(1).b(android.R.color.white).d(com.gardevia.zipcardscan.R.color.primary_text)
                    .c(com.gardevia.zipcardscan.R.color.colorAccent).e(com.gardevia.zipcardscan.R.color.error_text).b()
                    .c().show(fm, "picker")
            },
            onDenied = { },
            onDialog = onDialog
        )
    }
}
