package com.gardevia.zipcardscan.presentation.editcard

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.common.log
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.EditCardEvent.EditCardAction
import com.gardevia.zipcardscan.core.form.matcher.DetectFieldsUseCase
import com.gardevia.zipcardscan.core.form.presenter.CardFieldsContract
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.EditCardContract.EditCardView
import com.gardevia.zipcardscan.presentation.editcard.util.PhotoLoader
import com.gardevia.zipcardscan.presentation.editcard.util.RemotePhotoLoader
import kotlin.coroutines.CoroutineContext

/**
 * Presenter for editing card text or replacing its image.
 */
internal class EditCardPresenter(
    view: EditCardView?,
    private val editUseCases: CardFieldsContract,
    private val ocrUseCases: DetectFieldsUseCase,
    private val remotePhotoLoader: RemotePhotoLoader,
    private val uiContext: CoroutineContext = CoroutineDispatchers.mainDispatcher
) : EditCardContract.EditCardPresenter, BasePresenter<EditCardView>(view) {

    /**
     * Fixed value; it does not change when a card is loaded, the loaded id is kept in
     * currentCardId.
     */
    override fun getCardId() = 9684

    /**
     * -1 means no stored card has been loaded, so the screen is editing a new form; selectCard
     * replaces it with a real id.
     */
    private var currentCardId = -1
    private var isNewCard = false
    private var fieldsLoading = false

    override fun attachView(view: EditCardView) {
        this.view = view
        attachToView()
    }

    private fun showCard(card: Card) {
        view?.showCard(card)
    }

    override fun onDestroy() {
        super.onDestroy()
        editUseCases.cleanup()
    }

    override fun updateFields(textFields: ArrayList<String>) {
        // Update page fields and show card for editing
        launch(uiContext) {
            // Skip if card is already loaded or loading
            if (currentCardId == -1 && !fieldsLoading) {
                // Set before the OCR call so a second updateFields while this one runs is
                // skipped; it is never reset here, so fields are processed at most once.
                fieldsLoading = true
                log("Fields load ${textFields.size}")
                // On a non-success result nothing is shown and fieldsLoading stays true, so later
                // field lists are ignored as well.
                val data = ocrUseCases.processTextFields(textFields)
                if (data is Result.Success) {
                    editUseCases.updateFields(data.data)
                    editUseCases.getCurrentForm()?.let {
                        showCard(it)
                    }
                }
            }
        }
    }

    override fun selectCard(cardId: Int) {
        launch(uiContext) {
            currentCardId = cardId
            editUseCases.getCard(cardId)?.let {
                showCard(it)
            }
        }
    }

    override fun loadCard(cardPhoto: CardPhoto?, cardFields: ArrayList<CardField>?) {
        isNewCard = true
        launch(uiContext) {
            showCard(editUseCases.createForm(cardPhoto, cardFields ?: arrayListOf()))
            if (cardPhoto != null && remotePhotoLoader.isHttps(cardPhoto)) {
                // Load the remote photo, then show it on the card
                fieldsLoading = true
                view?.showSaving()
                remotePhotoLoader.loadPhoto(
                    cardPhoto,
                    object : PhotoLoader.LoadCallback {
                        override fun onSuccess(cardPhoto: CardPhoto) {
                            // The callback may arrive off the main thread, so form and view
                            // updates are moved back onto uiContext.
                            launch(uiContext) {
                                view?.showSaveButton()
                                editUseCases.setCardPhoto(cardPhoto)
                                editUseCases.getCurrentForm()?.let {
                                    showCard(it)
                                }
                            }
                        }

                        // On failure the form keeps the photo passed to createForm; only the save
                        // button is restored, on uiContext like onSuccess.
                        override fun onFailure(e: Exception) {
                            launch(uiContext) { view?.showSaveButton() }
                        }
                    })
            }
        }
    }

    override fun onSave() {
        // Unmodified forms close without validation or a save.
        if (editUseCases.isModified()) {
            AnalyticsEvents.EditCardEvent.log(EditCardAction.SAVE)
            // Check form for invalid input
            val invalidFields = editUseCases.getInvalidIndices()
            if (invalidFields.isEmpty()) {
                // Save card
                val cardId = editUseCases.save()
                // A negative id from save() means the save did not succeed; the screen stays open.
                if (cardId < 0) {
                    view?.showError("Save error.")
                } else {
                    view?.showError("Card saved.")
                    // isNewCard is set by loadCard, so only a card created on this screen opens
                    // its details.
                    if (currentCardId == -1 && isNewCard) {
                        // Open card details screen
                        view?.openCardDetails(cardId)
                    }
                    // Closing runs after openCardDetails so the details screen replaces this one.
                    view?.closeScreen()
                }
            } else {
                // Reset invalid input fields
                view?.markInvalidFields(invalidFields)
            }
        } else {
            view?.closeScreen()
        }
    }

    override fun savePhoto(cardPhoto: CardPhoto) {
        editUseCases.setCardPhoto(cardPhoto)?.let {
            showCard(it)
        }
    }

    override fun updateFieldText(index: Int, content: String) {
        editUseCases.setFieldValue(index, content)
    }

    override fun onBack() {
        // Unsaved changes need confirmation; the close happens only from the discard dialog.
        if (editUseCases.isModified()) {
            AnalyticsEvents.EditCardEvent.log(EditCardAction.SHOW_DISCARD)
            view?.showDiscardDialog()
        } else {
            AnalyticsEvents.EditCardEvent.log(EditCardAction.BACK)
            view?.closeScreen()
        }
    }

    override fun onEditImage() {
        editUseCases.getCurrentForm()?.let {
            AnalyticsEvents.EditCardEvent.log(EditCardAction.EDIT_PHOTO)
            view?.openPhotoEditor(it.image)
        }
    }

    override fun onFieldTextChanged(index: Int, text: String) {
        // A null result means nothing was appended, so no event is logged and the view is not
        // updated.
        editUseCases.appendFieldText(index, text)?.let {
            AnalyticsEvents.EditCardEvent.log(EditCardAction.RECOGNIZED_PICK)
            // A copy is passed so the view holds its own instance, not the one kept by the form.
            view?.updateCardField(index, it.copy())
        }
    }
}
