/*
 * Shows inbox messages in a vertical RecyclerView and hands user events to a presenter that is set
 * from outside. The view builds an empty adapter, and the presenter later pushes data through
 * showMessages, which replaces what the adapter holds. Row clicks go from the view holder through
 * this fragment to onMessageClicked, and destroying the fragment calls stop so the presenter lets
 * go of it.
 */
package com.gardevia.appcenter.view.messages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gardevia.appcenter.R
import com.gardevia.appcenter.api.model.Message
import com.gardevia.appcenter.view.messages.adapter.MessageViewHolder
import com.gardevia.appcenter.view.messages.adapter.MessagesAdapter

class MessagesFragment : Fragment(), MessagesContract.MessagesView, MessageViewHolder.OnItemClickListener {

    var presenter: MessagesContract.MessagesPresenter? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: MessagesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_messages_list, container, false)

        setupRecyclerView(view)
        return view
    }

    private fun setupRecyclerView(view: View?) {
        // The adapter starts empty, so rows appear only after showMessages; passing this fragment
        // sends row clicks to onItemClick.
        adapter = MessagesAdapter(arrayListOf(), this)
        recyclerView = view?.findViewById(R.id.messages_recycler)

        // set a LinearLayoutManager to handle Android
        // RecyclerView behavior
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // The hosting activity hands in the presenter; start and stop run only once it has.
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stop clears the presenter's view reference, so results that arrive after destruction are
        // not shown.
        presenter?.stop()
    }

    override fun onItemClick(position: Int) {
        presenter?.onMessageClicked(position)
    }

    override fun showMessages(messages: List<Message>) {
        adapter?.setMessages(messages)
    }
}
