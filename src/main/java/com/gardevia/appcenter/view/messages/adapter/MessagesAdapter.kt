/*
 * Backs the messages RecyclerView with a list it owns, makes a MessageViewHolder for each row, and
 * redraws every row whenever new messages are set.
 */
package com.gardevia.appcenter.view.messages.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.gardevia.appcenter.R
import com.gardevia.appcenter.api.model.Message

class MessagesAdapter(private val mItems: ArrayList<Message>,
                      private val mListener: MessageViewHolder.OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val adapterView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_message_item, parent, false)

        return MessageViewHolder(adapterView, mListener)
    }

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder as a MessageViewHolder, so this check only
        // guards the cast.
        if (holder is MessageViewHolder) {
            holder.bind(mItems[position])
        }
    }

    fun setMessages(data: List<Message>) {
        // The data is copied in, so later edits to the caller's list don't show until the next
        // setMessages call.
        mItems.clear()
        mItems.addAll(data)
        notifyDataSetChanged()
    }
}
