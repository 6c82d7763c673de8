/*
 * Pairs the QR share view and presenter: the presenter loads a card and handles three share
 * actions, and answers through the view with QR content, a gallery save dialog or contact dialogs.
 */
package com.gardevia.zipcardscan.presentation.qrshare

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.contact.AddContactEntity
import com.gardevia.zipcardscan.core.model.CardPhoto

interface QrShareContract {

  interface QrShareView : BaseMvpContract.MvpView<QrSharePresenterContract> {
    fun showQrCode(content: String)
    fun showSaveToGalleryDialog(cardPhoto: CardPhoto)
    fun showContactEditor(contact: AddContactEntity)
    fun showContactAddDialog(contact: AddContactEntity)
  }

  interface QrSharePresenterContract : BaseMvpContract.MvpPresenter<QrShareView> {
    fun saveToGallery()
    fun shareContact()
    fun addToAddressBook()
    fun loadCard(imageUrl: String, id: Int)
  }
}
