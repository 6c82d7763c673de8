package com.gardevia.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.gardevia.zipcardscan.R

object MailSender {

    private const val CONTACT_EMAIL = "support@zipcardscan.example"

    /**
     * Opens a mail app with the recipients and subject filled in; only mail apps answer mailto:.
     */
    fun send(activity: Activity, to: Array<String>, subject: String) {
        // Any failure, including ActivityNotFoundException when no mail app is installed, is only
        // logged, so callers never see it.
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                putExtra(Intent.EXTRA_EMAIL, to)
                putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            logException(e)
        }
    }

    fun sendEmail(activity: Activity, to: Array<String>) {
        // The subject is left empty.
        send(activity, to, "")
    }

    /**
     * Writes to the app's support address, with the app name as subject.
     */
    fun contactUs(activity: Activity?) {
        // A null activity sends nothing.
        activity?.let { send(it, arrayOf(CONTACT_EMAIL), it.getString(R.string.const_app_name)) }
    }

    /**
     * Lets the user pick an app to send a link to this app's store page.
     */
    fun shareApp(activity: Activity?) {
        // A null activity shares nothing. packageName is the activity's own, so the link points to
        // this app.
        activity?.run {
            try {
                val appName = getString(R.string.const_app_name)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, appName)
                    putExtra(Intent.EXTRA_TEXT, "$appName: https://play.google.com/store/apps/details?id=$packageName")
                }
                // The chooser lists every app that takes plain text, under the title "Share via".
                startActivity(Intent.createChooser(intent, "Share via"))
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
}
