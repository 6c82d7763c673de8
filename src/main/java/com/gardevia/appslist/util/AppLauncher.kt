package com.gardevia.appslist.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the app with the given package: the installed app through its launch intent, else its
 * store page in the market app, else the same page on the web.
 */
object AppLauncher {

    fun launch(context: Context, packageName: String) {
        // Null when the package is not installed or has no launcher activity.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            context.startActivity(launchIntent)
            return
        }
        try {
            // Only a store app answers market: links; without one the exception sends the user to
            // the web page.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
