/*
 * Defines the MVP pair for the card list screen: the view forwards taps to the presenter as Int
 * callbacks, and the presenter tells the view whether to show the list or the empty state, a
 * dialog, an error or navigation.
 */
package com.gardevia.zipcardscan.presentation.cardlist

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.zipcardscan.core.model.Card

interface CardListContract {

    interface Presenter : BaseMvpContract.MvpPresenter<View> {
        /**
         * The Int in these callbacks is whatever the view passes; the fragment sends the card id,
         * not the row position.
         */
        fun onCardClick(position: Int)
        fun onCallClick(position: Int)
        fun onEmailClick(position: Int)
        fun onMenuClick()
        fun onScrollToTopClick()
        fun onAddNewCardClick()
    }

    interface View : BaseMvpContract.MvpView<Presenter> {
        fun showCards(cards: List<Card>)
        fun showCallDialog(phone: String)
        fun composeEmail(email: String)
        fun showEmptyState()
        fun showNoPhoneError()
        fun showNoEmailError()
        fun showList()
        fun showCardDetails(position: Int)
        fun scrollToTop()
    }
}
