/*
 * Shows the card's QR code and turns button taps into presenter calls. The presenter answers
 * through the show methods, which show a toast, share or add a contact, or save a photo to the
 * gallery behind a storage permission request. Any dialog these helpers hand back is kept in one
 * field so the fragment can dismiss it when it pauses. Dismissing the dialog clears that field.
 * The presenter is held in an overridable property that bindPresenter sets.
 */
package com.gardevia.zipcardscan.presentation.qrshare

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.OnClick
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.contact.AddContactEntity
import com.gardevia.contact.ContactHelper
import com.gardevia.media.GalleryImageStore
import com.gardevia.permission.PermissionHelper
import com.gardevia.common.showShortToast
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.util.getPageFilePath
import com.gardevia.zipcardscan.qrcode.QrCodeGenerator

class QrShareFragment: BaseMvpFragment<QrShareContract.QrSharePresenterContract>(), QrShareContract.QrShareView {

  @BindView(R.id.fragment_share_qr_image)
  lateinit var mQrImage: ImageView
  override val layoutId = R.layout.fragment_qr_share
  override var presenter: QrShareContract.QrSharePresenterContract? = null
  private var dialog: Dialog? = null

  fun bindPresenter(presenter: QrShareContract.QrSharePresenterContract?) {
    this.presenter = presenter
  }

  override fun initViews(rootView: View) {}

  fun getCurrentPresenter() = presenter

  @OnClick(
      R.id.share_back,
      R.id.fragment_share_save_to_gallery,
      R.id.fragment_share_add_to_contacts,
      R.id.fragment_share_other_options) fun onClick(view: View) {
    // Back closes the screen; the other three buttons call the presenter and do nothing while it
    // is null.
    when (view.id) {
      R.id.share_back -> closeScreen()
      R.id.fragment_share_save_to_gallery -> getCurrentPresenter()?.saveToGallery()
      R.id.fragment_share_add_to_contacts -> getCurrentPresenter()?.addToAddressBook()
      R.id.fragment_share_other_options -> getCurrentPresenter()?.shareContact()
      else -> { }
    }
  }

  override fun showContactEditor(contact: AddContactEntity) {
    // Sharing needs a phone number, so an empty one only shows a toast and nothing is shared.
    if (contact.phone.isEmpty()) {
      context.showShortToast(getString(R.string.empty_phone))
      return
    }

    activity?.run {
      ContactHelper.shareContact(this, contact) { dialog -> setDialog(dialog) }
    }
  }

  override fun showContactAddDialog(contact: AddContactEntity) {
    activity?.run {
      ContactHelper.addContact(this, contact) { dialog -> setDialog(dialog) }
    }
  }

  override fun showQrCode(content: String) {
    mQrImage.setImageBitmap(QrCodeGenerator.generate(content))
  }

  override fun showSaveToGalleryDialog(cardPhoto: CardPhoto) {
    activity?.let { activity: Activity ->
      val permissions = arrayListOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

      // The first callback saves the file at getPageFilePath under the photo's path as its name
      // and shows a toast; the second does nothing; the third keeps any dialog the helper passes
      // back.
      PermissionHelper.requestPermissions(activity, permissions, "Gallery", "${getString(R.string.const_app_name)} will save card picture to your phone Gallery.",
              { GalleryImageStore.getStore(activity.applicationContext).saveToGallery(path = getPageFilePath(cardPhoto), filename = cardPhoto.path); context.showShortToast("Saved.")},
              { },
              { dialog -> setDialog(dialog) }
      )
    }
  }

  private fun setDialog(dialog: Dialog?) {
    this.dialog = dialog
    // Clearing the field on dismissal means a closed dialog is neither held nor dismissed again.
    this.dialog?.setOnDismissListener { setDialog(null) }
  }

  override fun onPause() {
    super.onPause()
    // Closes any open dialog so it does not outlive the paused screen.
    dialog?.dismiss()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
