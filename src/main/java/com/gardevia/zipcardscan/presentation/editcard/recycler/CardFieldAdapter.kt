/*
 * Shows a list of card fields in a RecyclerView, one CardFieldViewHolder per field, all sharing
 * one listener and one editable flag. setFields and updateField change the passed-in list in place
 * and then ask for a rebind, and markErrors stores positions whose next bind flashes an error.
 */
package com.gardevia.zipcardscan.presentation.editcard.recycler

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.gardevia.common.collection.hasIndex
import com.gardevia.common.collection.inflateLayout
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.CardField

class CardFieldAdapter(
    private val items: ArrayList<CardField>,
    private val listener: CardFieldViewHolder.FieldListener,
    private val editable: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Positions waiting for their error flash. Each entry is removed when its row binds, so a
     * later rebind of that row shows no error.
     */
    private val errorPositions = ArrayList<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflateLayout(R.layout.adapter_field_item)
        return CardFieldViewHolder(view, listener, editable)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardFieldViewHolder) {
            if (items.hasIndex(position)) {
                holder.bind(items[position])
            }
            if (errorPositions.contains(position)) {
                errorPositions.remove(position)
                holder.showError()
            }
        }
    }

    fun setFields(fields: List<CardField>) {
        items.clear()
        items.addAll(fields)
        notifyDataSetChanged()
    }

    /**
     * Replaces any earlier marks. For example, positions [0, 3] rebind only rows 0 and 3, and each
     * flashes once.
     */
    fun markErrors(positions: ArrayList<Int>) {
        errorPositions.clear()
        errorPositions.addAll(positions)
        positions.forEach {
            notifyItemChanged(it)
        }
    }

    fun updateField(i: Int, cardField: CardField) {
        if (items.hasIndex(i)) {
            items[i] = cardField
            notifyItemChanged(i)
        }
    }
}
