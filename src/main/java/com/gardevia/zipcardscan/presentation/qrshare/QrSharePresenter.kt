/*
 * Loads one card by id on the UI coroutine context, keeps it in a field, and shows its QR code as
 * the JSON of a ShareCard built from the image URL and the card. Each share action logs an
 * analytics event and then asks the view for a contact dialog or a gallery dialog.
 */
package com.gardevia.zipcardscan.presentation.qrshare

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.contact.AddContactEntity
import com.gardevia.coroutines.launch
import com.gardevia.zipcardscan.core.form.base.CardSource
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.presentation.qrshare.card.ShareCard
import com.gardevia.zipcardscan.presentation.qrshare.json.CardJsonConverter
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.QrShareEvent.QrShareAction
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * UI is the context that loadCard launches on; it defaults to Dispatchers.Main.
 */
internal class QrSharePresenter(view: QrShareContract.QrShareView?, private val mCardUseCases: CardSource, private val UI: CoroutineContext = Dispatchers.Main)
  : BasePresenter<QrShareContract.QrShareView>(view), QrShareContract.QrSharePresenterContract {

  private var card: Card? = null

  override fun attachView(view: QrShareContract.QrShareView) {
    this.view = view
    attachToView()
  }

  private fun showCardQrCode(imageUrl: String, card: Card) {
    this.card = card
    val cardJson = CardJsonConverter().toJson(ShareCard.create(imageUrl, card))
    view?.showQrCode(content = cardJson)
  }

  override fun loadCard(imageUrl: String, cardId: Int) {
    launch(context = UI) {
      val card = mCardUseCases.getCard(cardId)
      // A missing card leaves the field null, and no QR code is shown.
      if (card != null) {
        showCardQrCode(imageUrl, card)
      }
    }
  }

  override fun shareContact() {
    AnalyticsEvents.QrShareEvent.log(QrShareAction.SHARE_CONTACT)
    // card is still null if loadCard has not finished; create receives it as it is.
    view?.showContactEditor(AddContactEntity.create(card))
  }

  override fun saveToGallery() {
    // Until a card has loaded, neither the event nor the dialog happens.
    card?.run {
      AnalyticsEvents.QrShareEvent.log(QrShareAction.SAVE_TO_GALLERY)
      view?.showSaveToGalleryDialog(this.image)
    }
  }

  override fun addToAddressBook() {
    AnalyticsEvents.QrShareEvent.log(QrShareAction.ADDRESS_BOOK)
    view?.showContactAddDialog(AddContactEntity.create(card))
  }
}
