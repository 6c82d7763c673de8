/*
 * Shows cards in a RecyclerView. Each row is a CardListViewHolder built from one layout and given
 * the shared action listener. The adapter owns the backing list: setCards replaces it and getCard
 * reads from it by position.
 */
package com.gardevia.zipcardscan.presentation.cardlist.recycler

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.gardevia.common.collection.hasIndex
import com.gardevia.common.collection.inflateLayout
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.Card

class CardListAdapter(private val mItems: ArrayList<Card>, private val mListener: CardListViewHolder.CardActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.adapter_card_item)
        return CardListViewHolder(view, mListener)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardListViewHolder) {
            if (mItems.hasIndex(position)) {

                holder.bind(mItems[position])
            }
        }
    }

    /**
     * Replaces the list rather than merging into it: it is cleared first, then every row is
     * redrawn because no finer-grained change is reported.
     */
    fun setCards(cards: List<Card>) {
        mItems.clear()
        mItems.addAll(cards)
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing when hasIndex rejects the index, so a caller mapping a
     * click position back to a card must handle null.
     */
    fun getCard(index: Int): Card? {
        return if (mItems.hasIndex(index)) mItems[index] else null
    }
}
