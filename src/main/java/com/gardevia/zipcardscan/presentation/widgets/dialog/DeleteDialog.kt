/*
 * Confirmation dialog whose title and callbacks are set through chained setters before show().
 * onCreate inflates the layout and binds the views. When an owner activity exists, it also sizes
 * the window to that activity's content view and uses the captureScreen/blurBitmap result as the
 * window background. Clicks go through onClick to the stored callbacks, and dismiss clears both
 * callbacks so the lambdas are not held after closing.
 */
package com.gardevia.zipcardscan.presentation.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.gardevia.common.blurBitmap
import com.gardevia.common.collection.captureScreen
import com.gardevia.common.collection.findChildAtPosition
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.util.applyBoldTypeface

class DeleteDialog(activity: Activity) :
    Dialog(activity, R.style.AppTheme_DefaultDialog), View.OnClickListener {

    private var titleView : TextView? = null
    private var confirmView : TextView? = null
    private var cancelView : TextView? = null
    private var container : ViewGroup? = null

    private var onConfirm:  ((Dialog) -> Unit)? = null
    private var onCancel: ((Dialog) -> Unit)? = null

    private var title = ""
    private var confirmText = ""
    private var cancelText = ""

    init {
        ownerActivity = activity
        // A transparent background is set at construction; onCreate may replace it with the bitmap
        // drawable.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Returns this so calls can be chained, e.g. DeleteDialog(a).setTitleText(t).setOnConfirm {
     * }.show().
     */
    fun setTitleText(title: String) : DeleteDialog {
        this.title = title
        return this
    }

    fun setOnConfirm(onConfirm: (Dialog) -> Unit) : DeleteDialog {
        this.onConfirm = onConfirm
        return this
    }

    fun setOnCancel(onCancel: (Dialog) -> Unit) : DeleteDialog {
        this.onCancel = onCancel
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete)
        bindViews()

        val activity = ownerActivity
        activity?.let {
            // Fill the activity's content area and show a blurred screenshot of it behind the dialog
            val content_width = it.findViewById<View>(android.R.id.content).width
            val content_height = it.findViewById<View>(android.R.id.content).height
            val resources = context.resources
            val bitmap = it.captureScreen()
            val blurredBitmap = bitmap?.let { bmp ->
                bmp.blurBitmap(context)
            }
            // If captureScreen returns null, the BitmapDrawable is built with a null bitmap.
            val drawable = BitmapDrawable(resources, blurredBitmap)
            window?.setLayout(content_width, content_height)
            window?.setGravity(Gravity.TOP.or(Gravity.CENTER))
            window?.setBackgroundDrawable(drawable)
        }

    }

    private fun bindViews() {
        titleView = findViewById(R.id.dialog_delete_title)
        confirmView = findViewById(R.id.dialog_delete_confirm)
        cancelView = findViewById(R.id.dialog_delete_cancel)
        container = findViewById(R.id.dialog_delete_container)

        // Only the confirm button gets the bold typeface.
        applyBoldTypeface(confirmView)

        confirmView?.setOnClickListener(this)
        cancelView?.setOnClickListener(this)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // A release outside the dialog's content closes it
                val child = container.findChildAtPosition(event)
                if (child == null) dismiss()
            }
        }
        // The event is still passed to Dialog, whether or not the dialog was just dismissed.
        return super.onTouchEvent(event)
    }

    override fun show() {
        super.show()
        // Texts are applied after super.show() because the views are bound in onCreate, which runs
        // during the first show. An empty string keeps the layout's own text.
        if (title.length > 0) titleView?.text = title
        if (confirmText.length > 0) confirmView?.text = confirmText
        if (cancelText.length > 0) cancelView?.text = cancelText
    }

    override fun dismiss() {
        // Callbacks are cleared before closing, both for an outside tap and for a dismiss called
        // from inside a callback.
        onCancel = null
        onConfirm = null
        super.dismiss()
    }

    override fun onClick(v: View?) {
        when (v) {
            // Views are matched by identity; neither branch dismisses, so closing the dialog is
            // left to the callback it receives.
            confirmView -> {
                onConfirm?.invoke(this)
            }
            cancelView -> {
                onCancel?.invoke(this)
            }
        }
    }
}
