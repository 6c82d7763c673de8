/*
 * Holds one app row, binding an AppItem's title and image into the row and reporting clicks by
 * adapter position. The setters only store the typeface and text color, which take effect at the
 * next bind.
 */
package com.gardevia.appslist.viewholder

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gardevia.appslist.R
import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.contract.AppClickListener
import com.squareup.picasso.Picasso

class AppViewHolder(view: View, mListener: AppClickListener): RecyclerView.ViewHolder(view) {

    private val nameView: TextView
    private val imageView: ImageView
    private val listener: AppClickListener = mListener
    private var typeface: Typeface? = null
    private var textColor = Color.BLACK

    init {
        nameView = itemView.findViewById(R.id.app_name)
        imageView = itemView.findViewById(R.id.app_image)

        itemView.setOnClickListener {
            // The position is read at click time, so it reflects moves made since binding. It is
            // RecyclerView.NO_POSITION when the holder is no longer tied to an adapter position.
            listener.onAppClick(adapterPosition)
        }
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    fun setTextColor(clr: Int) {
        textColor = clr
    }

    fun bind(data: AppItem, backgroundRes: Int) {
        itemView.setBackgroundResource(backgroundRes)
        nameView.text = data.title
        if (typeface != null) {
            nameView.typeface = typeface
        }
        nameView.setTextColor(textColor)
        // The same drawable serves as both the placeholder and the error image.
        Picasso.get().load(data.image).placeholder(R.drawable.loading_bg).error(R.drawable.loading_bg).into(imageView)
    }
}
