/*
 * Defines the two sides of the card details screen. The presenter takes card selection and button
 * events, and in return drives the view's display, dialog and navigation calls.
 */
package com.gardevia.zipcardscan.presentation.carddetails

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.contact.AddContactEntity
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardPhoto

interface CardDetailsContract {

    interface CardDetailsView : BaseMvpContract.MvpView<CardDetailsPresenter> {

        fun showProgress()

        fun hideProgress()

        fun showCard(card: Card)

        fun setDoneMode(showDone: Boolean)

        fun showEmptyPhoneMessage()

        fun showEmptyEmailMessage()

        /**
         * This is the first step of a two-step delete: the fragment answers with a dialog whose
         * confirm action calls onDeleteConfirmed.
         */
        fun showDeleteConfirmation()

        fun openEditCard(cardId: Int)

        fun showQrShare(cardId: Int, url: String)

        fun showContact(contact: AddContactEntity)

        fun showPhoneDialog(phone: String)

        fun sendEmail(email: String)

        fun saveToGallery(cardPhoto: CardPhoto)

    }

    interface CardDetailsPresenter : BaseMvpContract.MvpPresenter<CardDetailsView> {

        /**
         * The activity passes -1 here when its intent has no card id.
         */
        fun selectCard(cardId: Int)

        fun onAddContactClicked()

        fun onEditClicked()

        fun onDeleteClicked()

        fun onDeleteConfirmed()

        fun onShareClicked()

        fun onEmailClicked()

        fun onCallClicked()

        fun onSaveToGalleryClicked()

        /**
         * Set after selectCard by the activity; true means the view shows a done button instead of
         * back.
         */
        fun setWithDone(withDone: Boolean)

    }

}
