/*
 * Shows one card read-only: its fields in a vertical list and its image in a zoomable preview.
 * Button clicks go to the presenter, except back and done, which close the screen directly. The
 * presenter answers through the view methods, which show progress and toasts or hand off to other
 * activities and helpers for editing, QR sharing, contacts, calls, email and gallery saving. The
 * dialog field holds the dialog opened by the delete, contact, phone or permission flow, so
 * onPause can dismiss it.
 */
package com.gardevia.zipcardscan.presentation.carddetails

import android.Manifest
import android.app.Dialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.OnClick
import com.ablanco.zoomy.Zoomy
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.MailSender
import com.gardevia.common.PhoneCallHelper
import com.gardevia.common.ScreenUtils
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.makeInvisible
import com.gardevia.common.collection.show
import com.gardevia.contact.AddContactEntity
import com.gardevia.contact.ContactHelper
import com.gardevia.common.logException
import com.gardevia.media.GalleryImageStore
import com.gardevia.permission.PermissionHelper
import com.gardevia.common.showShortToast
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.editcard.recycler.CardFieldAdapter
import com.gardevia.zipcardscan.presentation.editcard.recycler.CardFieldViewHolder
import com.gardevia.zipcardscan.presentation.qrshare.QrShareActivity
import com.gardevia.zipcardscan.presentation.widgets.SpacingItemDecoration
import com.gardevia.zipcardscan.util.ActivityWidgetFactory
import com.gardevia.zipcardscan.util.getPageFilePath
import com.gardevia.zipcardscan.util.loadInto

class CardDetailsFragment : BaseMvpFragment<CardDetailsContract.CardDetailsPresenter>(), CardDetailsContract.CardDetailsView,
        CardFieldViewHolder.FieldListener {

    /**
     * Stays null until assigned from outside this class. Every presenter call here is a safe call,
     * so events that come earlier are dropped.
     */
    override var presenter: CardDetailsContract.CardDetailsPresenter? = null
    /**
     * Null until initViews runs, so until then showCard leaves the field list alone.
     */
    private var adapter: CardFieldAdapter? = null

    /**
     * Only one reference is kept: opening another dialog overwrites it without dismissing the
     * earlier one.
     */
    private var dialog: Dialog? = null

    @BindView(R.id.fragment_card_details_done) lateinit var mDoneBtn: View
    @BindView(R.id.fragment_card_details_back) lateinit var mBackBtn: View
    @BindView(R.id.fragment_card_details_recycler) lateinit var mRecycler: RecyclerView
    @BindView(R.id.fragment_card_details_preview_image) lateinit var mPreviewImage: ImageView
    @BindView(R.id.fragment_card_details_progress) lateinit var mProgressView: View
    @BindView(R.id.fragment_card_details_save_to_gallery) lateinit var mSaveToGallery: View

    override val layoutId: Int
        get() = R.layout.fragment_card_details

    @OnClick(
            R.id.fragment_card_details_add_contact,
            R.id.fragment_card_details_back,
            R.id.fragment_card_details_call,
            R.id.fragment_card_details_delete,
            R.id.fragment_card_details_done,
            R.id.fragment_card_details_edit,
            R.id.fragment_card_details_email,
            R.id.fragment_card_details_save_to_gallery,
            R.id.fragment_card_details_share
    )
    /**
     * Back and done both call closeScreen without involving the presenter. Every other bound id
     * goes to its matching presenter callback.
     */
    public fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_card_details_add_contact -> {
                presenter?.onAddContactClicked()
            }
            R.id.fragment_card_details_back -> {
                closeScreen()
            }
            R.id.fragment_card_details_call -> {
                presenter?.onCallClicked()
            }
            R.id.fragment_card_details_delete -> {
                presenter?.onDeleteClicked()
            }
            R.id.fragment_card_details_done -> {
                closeScreen()
            }
            R.id.fragment_card_details_edit -> {
                presenter?.onEditClicked()
            }
            R.id.fragment_card_details_email -> {
                presenter?.onEmailClicked()
            }
            R.id.fragment_card_details_save_to_gallery -> {
                presenter?.onSaveToGalleryClicked()
            }
            R.id.fragment_card_details_share -> {
                presenter?.onShareClicked()
            }
        }
    }

    override fun initViews(rootView: View) {

        // Bounds the preview by 0.25 of the screen height and 0.9 of the width, as computed by
        // ScreenUtils.
        mPreviewImage.maxHeight = ScreenUtils.getScreenHeightPercent(context, 0.25f)
        mPreviewImage.maxWidth = ScreenUtils.getScreenWidthPercent(context, 0.9f)

        // Starts empty; showCard later fills it with the card's fields.
        adapter = CardFieldAdapter(ArrayList(), this, false)
        mRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecycler.adapter = adapter
        // Adds 16 dp spacing on both axes, and only when a context is available.
        context?.run {
            mRecycler.addItemDecoration(
                    SpacingItemDecoration(
                            ScreenUtils.dpToPx(this, 16), ScreenUtils.dpToPx(this, 16)
                    )
            )
        }

        // A failure to register zoom is logged instead of propagating out of initViews.
        try {
            activity?.run {
                Zoomy.Builder(this)
                        .target(mPreviewImage)
                        .animateZooming(false)
                        .register()
            }
        } catch (e: Exception) {
            logException(e)
        }

    }

    override fun onPause() {
        super.onPause()
        // Closes whichever dialog is open so that none stays up while the screen is paused.
        dialog?.dismiss()
    }

    private fun showDeleteDialog() {
        activity?.run {
            val deleteDialog = ActivityWidgetFactory.createDeleteDialog(this)
            // Clears the shared reference however this dialog goes away.
            deleteDialog.setOnDismissListener {
                this@CardDetailsFragment.dialog = null
            }
            deleteDialog.setOnConfirm {
                presenter?.onDeleteConfirmed()
            }
            // Dismisses through the shared field, which is set just below right after show, on the
            // same thread, before any cancel press can arrive.
            deleteDialog.setOnCancel {
                this@CardDetailsFragment.dialog?.dismiss()
            }
            deleteDialog.setTitleText("Delete this card?")
            deleteDialog.show()
            this@CardDetailsFragment.dialog = deleteDialog
        }
    }

    override fun showEmptyPhoneMessage() {
        context.showShortToast(getString(R.string.empty_phone))
    }

    override fun showEmptyEmailMessage() {
        context.showShortToast(getString(R.string.empty_email))
    }

    override fun showProgress() {
        mProgressView.show()
    }

    override fun hideProgress() {
        mProgressView.hide()
    }

    /**
     * Fields are displayed read-only, so edits are ignored.
     */
    override fun onFieldChanged(position: Int, content: String) {
        // read only
    }

    override fun showQrShare(cardId: Int, url: String) {
        activity?.run {
            QrShareActivity.start(this, cardId, url)
        }
    }

    override fun showCard(card: Card) {
        adapter?.setFields(card.fields)
        mPreviewImage.loadInto(card.image)
    }

    override fun setDoneMode(showDone: Boolean) {
        // The gallery button is hidden in both modes. Only one of back or done is visible, chosen
        // by showDone.
        mSaveToGallery.makeInvisible()
        if (showDone) {
            mBackBtn.makeInvisible()
            mDoneBtn.show()
        } else {
            mBackBtn.show()
            mDoneBtn.makeInvisible()
        }
    }

    override fun showDeleteConfirmation() {
        showDeleteDialog()
    }

    override fun openEditCard(cardId: Int) {
        activity?.run {
            EditCardActivity.start(this, cardId)
        }
    }

    override fun showContact(contact: AddContactEntity) {
        activity?.run {
            // The helper hands back any dialog it opens. Storing it lets onPause dismiss it, and
            // the listener clears the reference on dismiss.
            ContactHelper.addContact(this, contact) {
                dialog = it
                dialog?.setOnDismissListener {
                    dialog = null
                }
            }
        }
    }

    override fun showPhoneDialog(phone: String) {
        activity?.run {
            // Same dialog tracking as showContact, here for the call helper.
            PhoneCallHelper.callPhone(this, phone) {
                dialog = it
                dialog?.setOnDismissListener {
                    dialog = null
                }
            }
        }
    }

    override fun sendEmail(email: String) {
        activity?.run {
            // The single address is wrapped in a one-element array, and an empty string is passed
            // as the last argument.
            MailSender.send(this, arrayOf(email), "")
        }
    }

    override fun saveToGallery(cardPhoto: CardPhoto) {
        activity?.run {
            // Requests external storage read and write permission with a rationale titled Gallery.
            // The first callback saves the card's page file through GalleryImageStore and shows
            // "Saved.", and the second is empty. The third stores the helper's dialog in the
            // shared field without adding a dismiss listener.
            PermissionHelper.requestPermissions(
                    this,
                    arrayListOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    "Gallery",
                    getString(R.string.const_app_name) + " will save card picture to your phone Gallery.",
                    {
                        GalleryImageStore.getStore(applicationContext).saveToGallery(
                                getPageFilePath(cardPhoto),
                                cardPhoto.path
                        )
                        context.showShortToast("Saved.")
                    },
                    {
                    },
                    {
                        dialog = it
                    }
            )
        }
    }

}
