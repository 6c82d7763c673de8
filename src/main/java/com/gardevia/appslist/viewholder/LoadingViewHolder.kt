/*
 * Backs the list footer, which is either in a loading state with a progress view or in an error
 * state with a message and a retry button. showLoading and showError switch between these states
 * and also make the row visible. A retry press calls the listener's refresh.
 */
package com.gardevia.appslist.viewholder

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.gardevia.appslist.R
import com.gardevia.appslist.contract.AppsRefresher

class LoadingViewHolder(view: View, mListener: AppsRefresher): RecyclerView.ViewHolder(view) {

    private val progressView: View
    private val errorView: TextView
    private val retryView: View
    private val listener: AppsRefresher = mListener
    private var typeface: Typeface? = null
    private var textColor = Color.BLACK

    init {
        progressView = itemView.findViewById(R.id.loading_progress)
        errorView = itemView.findViewById(R.id.error_message)
        retryView = itemView.findViewById(R.id.retry)
        // The listener is the AppsRefresher passed in, so a retry goes back to the code that
        // created the holder.
        retryView.setOnClickListener {
            listener.refresh()
        }

        // This runs in init, before setTypeface can be called, so typeface is always null here;
        // setTypeface applies it later. The error text gets the color on the next line.
        if (typeface != null) {
            errorView.typeface = typeface
        }
        errorView.setTextColor(textColor)
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
        // Applied at once, since the views already exist by the time this can be called.
        typeface?.let { errorView.typeface = it }
    }

    fun showLoading() {
        itemView.visibility = View.VISIBLE
        progressView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        retryView.visibility = View.GONE
    }

    fun showError() {
        itemView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        retryView.visibility = View.VISIBLE
    }
}
