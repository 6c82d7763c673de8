/*
 * Feeds a RecyclerView with one row per app plus a trailing footer row that shows loading progress
 * or an error with retry. Rows are created by view type, and app rows are bound from the current
 * list. The footer holder is kept so that setLoading and showError can change it directly. Styling
 * set here is copied into holders when they are created or bound.
 */
package com.gardevia.appslist.view

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gardevia.appslist.R
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.contract.AppClickListener
import com.gardevia.appslist.contract.AppsRefresher
import com.gardevia.appslist.viewholder.AppViewHolder
import com.gardevia.appslist.viewholder.LoadingViewHolder

class AppsAdapter(mItems: ArrayList<AppItem>,
                  mListener: AppClickListener,
                  mLoadingListener: AppsRefresher): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: ArrayList<AppItem> = mItems

    private val loadingViewType = 1
    private val appViewType = 2

    private var textColor = Color.BLACK
    private var backgroundRes = android.R.attr.selectableItemBackground

    private var typeface: Typeface? = null
    private var listener: AppClickListener = mListener
    private var loadingListener: AppsRefresher = mLoadingListener
    /**
     * The footer holder from the last time one was created. It is null until the list first
     * creates it, and calls that change the footer do nothing before then.
     */
    private var loadingHolder: LoadingViewHolder? = null
    private var loading = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == loadingViewType) {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_loading_item, parent, false)
            val h = LoadingViewHolder(v, loadingListener)
            h.setTypeface(typeface)
            loadingHolder = h
            return h
        }
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_app_item, parent, false)
        val h = AppViewHolder(v, listener)
        // The typeface is applied only at creation, so setTypeface must be called before rows are
        // created to affect them.
        h.setTypeface(typeface)
        return h
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppViewHolder) {
            // The bounds check keeps a bind at a stale position from indexing past the list.
            if (items.size > position && position >= 0) {
                holder.setTextColor(textColor)
                holder.bind(items[position], backgroundRes)
            }
        } else if (holder is LoadingViewHolder) {
        }
    }

    fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    fun setTextColor(clr: Int) {
        textColor = clr
    }

    fun setBackgroundRes(res: Int) {
        backgroundRes = res
    }

    fun setItems(data: ArrayList<AppItem>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // One extra position for the footer: with 3 apps the count is 4 and position 3 is the
        // footer.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) {
            loadingViewType
        } else {
            appViewType
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        if (loading) {
            loadingHolder?.itemView?.visibility = View.VISIBLE
            loadingHolder?.showLoading()
        } else {
            loadingHolder?.itemView?.visibility = View.GONE
        }
        notifyDataSetChanged()
    }

    fun showError() {
        loadingHolder?.itemView?.visibility = View.VISIBLE
        loadingHolder?.showError()
    }
}
