/*
 * Decides whether the app is in the background by asking ActivityManager. The check differs by
 * platform release.
 */
package com.gardevia.appcenter.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build

fun isAppInBackground(context: Context): Boolean {

    val mActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    // Above Lollipop, the app counts as foreground only if a process with IMPORTANCE_FOREGROUND
    // lists this package. Every other outcome falls through to true.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        mActivityManager.runningAppProcesses.forEach { runningAppProcessInfo ->
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (runningAppProcessInfo.pkgList.any { it == context.packageName }) {
                    return false
                }
            }
        }
    } else {
        // Older releases: compare against the package of the top task
        val list = mActivityManager.getRunningTasks(1)
        // Index 0 requires getRunningTasks to have returned at least one task.
        val activity = list[0].topActivity
        return activity.packageName != context.packageName
    }
    return true
}
