/*
 * Presenter for the card details screen. It keeps the selected card id and, on each resume, loads
 * that card from the CardSource on the UI context, caches it and shows it. The id must be set
 * through selectCard before onResume runs. User actions either use the id (delete, edit) or the
 * cached card (share, call, email, contact, gallery), log an analytics event and drive the view.
 * Sharing first requests an upload, then uploads the card image and shows a QR code for the
 * returned url.
 */
package com.gardevia.zipcardscan.presentation.carddetails

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.common.log
import com.gardevia.contact.AddContactEntity
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.CardDetailsEvent
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.CardDetailsEvent.CardDetailsAction
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsContract.CardDetailsPresenter
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsContract.CardDetailsView
import com.gardevia.zipcardscan.core.form.base.CardSource
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.data.upload.model.UploadResponse
import com.gardevia.zipcardscan.domain.imageshare.ImageShareUseCase
import kotlin.coroutines.CoroutineContext

/**
 * UI is the context for the loadCard and onShareClicked coroutines; it defaults to the main
 * dispatcher.
 */
class CardDetailsPresenterImpl(
    view: CardDetailsView?,
    private val mCardUseCases: CardSource,
    private val mImageShareUseCases: ImageShareUseCase,
    private val UI: CoroutineContext
        = CoroutineDispatchers.mainDispatcher
) : BasePresenter<CardDetailsView>(view), CardDetailsPresenter {


    /**
     * Stays at -1 until a card is selected; delete and edit do nothing while it is negative.
     */
    var cardId = -1
        private set

    /**
     * Re-applied to the view on every onResume as well as when it is set.
     */
    var doneMode = false
    /**
     * Last card that loaded; it is null until the first load succeeds, and share and gallery do
     * nothing while it is null.
     */
    private var card: Card? = null

    // Only stores the id; the card itself is loaded in onResume
    override fun selectCard(cardId: Int) {
        this.cardId = cardId
    }

    override fun setWithDone(withDone: Boolean) {
        doneMode = withDone
        view?.setDoneMode(withDone)
    }

    override fun attachView(view: CardDetailsView) {
        this.view = view
        attachToView()
    }

    override fun onResume() {
        super.onResume()
        loadCard(cardId)
        view?.setDoneMode(doneMode)
    }

    private fun showCard(card: Card) {
        this.card = card
        view?.showCard(card)
    }
    private fun findFieldValue(type: FieldType) : String? {
        // Takes the first field of the given type; it returns null if no card is cached or no
        // field matches.
        return this.card?.fields?.firstOrNull { it.type == type }?.content
    }

    /**
     * A negative id, or a card the source returns as null, leaves the view and the cached card
     * unchanged, so actions keep working on the last shown card.
     */
    fun loadCard(cardId: Int) {
        launch(UI) {
            if (cardId >= 0) {
                mCardUseCases.getCard(cardId)?.let { card ->
                    showCard(card)
                }
            }
        }
    }


    override fun onDeleteClicked() {
        if (cardId >= 0) {
            CardDetailsEvent.log(CardDetailsAction.DELETE)
            view?.showDeleteConfirmation()
        }
    }

    override fun onDeleteConfirmed() {
        if (cardId >= 0) {
            CardDetailsEvent.log(CardDetailsAction.DELETE_CONFIRM)
            // Deletes the card with cardId; the result is discarded, and the screen reports the
            // card as deleted and closes.
            mCardUseCases.deleteCard(cardId)
            view?.showError(
                "Card deleted."
            )
            view?.closeScreen()
        }
    }

    override fun onEditClicked() {
        if (cardId >= 0) {
            CardDetailsEvent.log(CardDetailsAction.EDIT)
            view?.openEditCard(cardId)
        }
    }

    override fun onShareClicked() {
        launch(UI) {
            // With no cached card the coroutine ends here without logging or showing progress.
            card?.let { card ->
                CardDetailsEvent.log(CardDetailsAction.SHARE)
                view?.showProgress()

                val listResponse = mImageShareUseCases.requestUpload()
                if (listResponse is Result.Success<UploadResponse>) {
                    val uploadResponse = listResponse.data
                    val uploadUrl = uploadResponse.uploadUrl
                    // The QR code is shown once this call returns, unless the upload failed.
                    val uploaded = uploadUrl?.let { mImageShareUseCases.uploadImage(it, card.image) }

                    view?.hideProgress()
                    // Only a Success carrying false takes the error branch; every other outcome,
                    // including a missing upload URL, shows the QR code.
                    if ((uploaded as? Result.Success)?.data == false) {
                        view?.showError(SHARE_FAILED)
                    } else {
                        // A null url from the response is passed as an empty string.
                        view?.showQrShare(cardId, uploadResponse.url.orEmpty())
                        log("$uploadResponse")
                    }
                } else if (listResponse is Result.Failure) {
                    // Progress is hidden and the error shown only when the failure carries an
                    // exception.
                    listResponse.exception?.let { ex ->
                        view?.hideProgress()
                        view?.showError(
                            SHARE_FAILED
                        )
                        log(ex.message)
                    }
                }
            }
        }
    }

    override fun onCallClicked() {
        // Logged before the lookup, so it is recorded even when nothing is shown.
        CardDetailsEvent.log(CardDetailsAction.CALL)

        // A missing phone field does nothing, while an empty value shows a message; for example,
        // content "" calls showEmptyPhoneMessage.
        findFieldValue(FieldType.PHONE)?.let { phone ->
            if (phone.isEmpty())
                view?.showEmptyPhoneMessage()
            else
                view?.showPhoneDialog(phone)
        }
    }

    override fun onEmailClicked() {
        CardDetailsEvent.log(CardDetailsAction.SEND_EMAIL)
        val email = findFieldValue(FieldType.EMAIL)
        // Same rule as for phone: a missing field is ignored and an empty one shows a message.
        email?.let {
            if (it.isEmpty())
                view?.showEmptyEmailMessage()
            else
                view?.sendEmail(it)
        }
    }

    override fun onAddContactClicked() {
        CardDetailsEvent.log(CardDetailsAction.ADD_CONTACT)
        // The cached card is passed as it stands, even when none has loaded yet.
        view?.showContact(
            AddContactEntity.create(card)
        )
    }

    override fun onSaveToGalleryClicked() {
        // Unlike call and email, the event is logged only when a card is cached.
        card?.let {
            CardDetailsEvent.log(CardDetailsAction.SAVE_TO_GALLERY)
            view?.saveToGallery(it.image)
        }
    }

    private companion object {
        // Shown when the upload request or the image upload fails.
        const val SHARE_FAILED = "Share failed, please check internet connection."
    }
}
