/*
 * Holds one message row, fills its title and content text views in bind, and reports taps to a
 * listener by adapter position.
 */
package com.gardevia.appcenter.view.messages.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.gardevia.appcenter.R
import com.gardevia.appcenter.api.model.Message

class MessageViewHolder(
    view: View,
    private val mListener: OnItemClickListener)
    : RecyclerView.ViewHolder(view) {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private val titleView: TextView = itemView.findViewById(R.id.adapter_message_title)
    private val contentView: TextView = itemView.findViewById(R.id.adapter_message_content)

    init {

        // The position is read at tap time, so it follows data changes; it can be
        // RecyclerView.NO_POSITION (-1) until the next layout.
        itemView.setOnClickListener {
            mListener.onItemClick(adapterPosition)
        }
    }

    fun bind(message: Message) {
        titleView.text = message.title
        contentView.text = message.content
    }
}
