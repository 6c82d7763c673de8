/*
 * Defines the MVP pair for the edit screen. The view renders the card, its fields, saving state
 * and dialogs, and opens the details or photo screens. The presenter receives user actions, typed
 * and OCR-detected text, and edited photos, and pushes changes back through the view methods. Each
 * side extends a BaseMvpContract type that is parameterised by the other side.
 */
package com.gardevia.zipcardscan.presentation.editcard

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto

interface EditCardContract {

    interface EditCardView : BaseMvpContract.MvpView<EditCardPresenter> {

        fun showSaveButton()

        fun showCard(card: Card)

        fun markInvalidFields(positions: ArrayList<Int>)

        fun showDiscardDialog()

        fun openCardDetails(cardId: Int)

        fun showSaving()

        fun updateCardField(index: Int, cardField: CardField)

        fun openPhotoEditor(cardPhoto: CardPhoto)
    }

    interface EditCardPresenter : BaseMvpContract.MvpPresenter<EditCardView> {

        fun loadCard(cardPhoto: CardPhoto?, fields: ArrayList<CardField>?)

        fun onSave()

        fun onBack()

        fun updateFields(texts: ArrayList<String>)

        fun updateFieldText(index: Int, text: String)

        /**
         * The view and the activity both use this id as the photo-editor request code, so the
         * value must stay stable while the editor is open.
         */
        fun getCardId(): Int

        fun selectCard(cardId: Int)

        fun savePhoto(cardPhoto: CardPhoto)

        fun onEditImage()

        fun onFieldTextChanged(position: Int, text: String)
    }
}
