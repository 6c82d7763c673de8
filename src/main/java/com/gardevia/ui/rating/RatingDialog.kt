/*
 * Builds the four views and the AlertDialog once, in the constructor. show() displays the dialog
 * and returns this same object, so the RatingDialogBuilder setters can still restyle the shown
 * texts afterwards. The rate button dismisses the dialog, tries the market scheme, falls back to
 * the web page, and then tells the callback. The link only dismisses.
 */
package com.gardevia.ui.rating

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.gardevia.common.ScreenUtils

/**
 * The rate-the-app dialog: a title, a body text, a rate button and a "not now" link. Rating opens
 * the app's store page and then tells the callback.
 */
class RatingDialog(private val context: Context, appName: String) : RatingDialogBuilder {

    /**
     * Stays null until setCallback is called, and rate() then skips the notification.
     */
    private var callback: RatingCallback? = null
    private val title = TextView(context).apply { text = "Enjoying $appName?"; textSize = 20f }
    private val body = TextView(context).apply {
        text = "If you like $appName, please take a moment to rate it. Thanks for your support!"
    }
    private val button = Button(context).apply { text = "Rate now" }
    private val link = TextView(context).apply { text = "Not now"; gravity = Gravity.CENTER }
    /**
     * Assigned once in init, from the layout that already holds all four views.
     */
    private val dialog: AlertDialog

    init {
        // Used as the padding on every side of the layout, and half of it goes above the link.
        val padding = ScreenUtils.dpToPx(context, 24)
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(title)
            addView(body)
            addView(button)
            addView(link)
        }
        link.setPadding(0, padding / 2, 0, 0)
        // Only the layout's own button and link handle clicks, since the AlertDialog gets no
        // buttons of its own.
        dialog = AlertDialog.Builder(context).setView(layout).create()
        button.setOnClickListener { rate() }
        link.setOnClickListener { dialog.dismiss() }
    }

    fun show(): RatingDialog {
        dialog.show()
        return this
    }

    private fun rate() {
        // Dismissed before either launch, so the dialog is gone even when a launch throws.
        dialog.dismiss()
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        // Reached only when one of the two launches did not throw.
        callback?.onRate()
    }

    override fun setCallback(callback: RatingCallback): RatingDialogBuilder {
        this.callback = callback
        return this
    }

    /**
     * With false, the dialog is left as it is.
     */
    override fun dismissRate(dismiss: Boolean) {
        if (dismiss) dialog.dismiss()
    }

    /**
     * Each font setter returns this for chaining, and after show() it changes the visible text.
     */
    override fun setTitleFont(typeface: Typeface): RatingDialogBuilder {
        title.typeface = typeface
        return this
    }

    override fun setBodyFont(typeface: Typeface): RatingDialogBuilder {
        body.typeface = typeface
        return this
    }

    override fun setButtonFont(typeface: Typeface): RatingDialogBuilder {
        button.typeface = typeface
        return this
    }

    override fun setLinkFont(typeface: Typeface): RatingDialogBuilder {
        link.typeface = typeface
        return this
    }
}
