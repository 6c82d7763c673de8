/*
 * Binds one card row. ButterKnife looks up the views when the holder is built, and bind fills them
 * from a Card. Clicks on the call button, the email button or the card container go to the shared
 * listener with the holder's current adapter position.
 */
package com.gardevia.zipcardscan.presentation.cardlist.recycler

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.gardevia.common.collection.formatDate
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.util.loadInto

/***
 * ViewHolder for each card item in cards list
 */
class CardListViewHolder(view: View, private val mListener: CardActionListener) : RecyclerView.ViewHolder(view) {
    @BindView(R.id.adapter_card_image_preview)
    lateinit var mPreview: ImageView

    @BindView(R.id.adapter_card_item_company)
    lateinit var mCompanyName: TextView

    @BindView(R.id.adapter_card_item_person_position)
    lateinit var mPosition: TextView

    @BindView(R.id.adapter_card_item_created_date)
    lateinit var mCreatedDate: TextView

    @BindView(R.id.adapter_card_item_person_name)
    lateinit var mPersonName: TextView

    /**
     * Callbacks receive a position rather than a Card, so the receiver must look the card up
     * itself, for example through CardListAdapter.getCard.
     */
    interface CardActionListener {
        fun onCardClicked(position: Int)

        fun onCallClicked(position: Int)

        fun onEmailClicked(position: Int)
    }

    init {
        ButterKnife.bind(this, itemView)
    }


    /**
     * A click whose view id matches none of the three branches is ignored. adapterPosition can be
     * RecyclerView.NO_POSITION (-1) while the row is being laid out or removed.
     */
    @OnClick
    fun onClick(view: View) {
        when (view.id) {
            R.id.adapter_card_item_call -> mListener.onCallClicked(adapterPosition)
            R.id.adapter_card_container -> mListener.onCardClicked(adapterPosition)
            R.id.adapter_card_item_send_email -> mListener.onEmailClicked(adapterPosition)
        }
    }

    /**
     * The card must hold a field of each of these three types, because first throws
     * NoSuchElementException when none matches. If a type appears more than once, the earliest
     * field wins.
     */
    fun bind(card: Card) {
        mPersonName.text = card.fields.first { it.type == FieldType.PERSON_NAME }.content
        mCompanyName.text = card.fields.first { it.type == FieldType.COMPANY_NAME }.content
        mPosition.text = card.fields.first { it.type == FieldType.POSITION }.content

        mCreatedDate.text = card.createdAt.formatDate()

        mPreview.loadInto(card.image)
    }
}
