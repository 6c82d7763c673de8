/*
 * Renders the card edit screen: a preview image that reports OCR text and a RecyclerView of
 * editable card fields. Clicks, typed text and detected texts are forwarded to the presenter, and
 * the presenter's view calls update the adapter, the preview and the save controls. Text tapped in
 * the preview is routed to whichever field input currently has focus. The discard dialog is kept
 * in a field so that onPause and the dialog's own buttons can dismiss it, and its dismiss listener
 * clears that field.
 */
package com.gardevia.zipcardscan.presentation.editcard

import android.app.Dialog
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import butterknife.BindView
import butterknife.OnClick
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.ScreenUtils
import com.gardevia.common.collection.styleDialogText
import com.gardevia.common.collection.disable
import com.gardevia.common.collection.enable
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.show
import com.gardevia.common.logException
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsActivity
import com.gardevia.zipcardscan.presentation.editcard.ocr.FieldsDisplayView
import com.gardevia.zipcardscan.presentation.editcard.recycler.CardFieldAdapter
import com.gardevia.zipcardscan.presentation.editcard.recycler.CardFieldViewHolder
import com.gardevia.zipcardscan.presentation.editphoto.EditPhotoActivity
import com.gardevia.zipcardscan.presentation.widgets.SpacingItemDecoration

class EditCardFragment : BaseMvpFragment<EditCardContract.EditCardPresenter>(), EditCardContract.EditCardView, FieldsDisplayView.OcrListener, CardFieldViewHolder.FieldListener {

    @BindView(R.id.fragment_edit_text_recycler)
    lateinit var mRecycler: RecyclerView

    @BindView(R.id.fragment_edit_image)
    lateinit var mPreviewImage: FieldsDisplayView

    @BindView(R.id.photo_progress)
    lateinit var mPhotoProgress: View

    @BindView(R.id.image_preview_container)
    lateinit var mPreviewContainer: View

    @BindView(R.id.fragment_edit_save)
    lateinit var mSaveBtn: View

    @BindView(R.id.fragment_edit_edit)
    lateinit var mEditBtn: View

    override val layoutId: Int = R.layout.fragment_edit_card

    override var presenter: EditCardContract.EditCardPresenter? = null

    private var dialog: Dialog? = null

    /**
     * A single handler covers three ids. Tapping the preview starts the photo editor and fades the
     * edit button to alpha 0 over 150 ms before hiding it, and onResume undoes this.
     */
    @OnClick(R.id.fragment_edit_card_save, R.id.fragment_edit_card_back, R.id.fragment_edit_image)
    fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_edit_card_save -> {
                presenter?.onSave()
            }
            R.id.fragment_edit_card_back -> {
                presenter?.onBack()
            }
            R.id.fragment_edit_image -> {
                presenter?.onEditImage()

                mEditBtn.animate()
                    .setDuration(150)
                    .alpha(0f)
                    .withEndAction { mEditBtn.hide() }
            }
        }
    }

    private var adapter: CardFieldAdapter? = null

    /**
     * Caps the preview at 25% of screen height and 90% of screen width. The adapter starts empty
     * and is filled when showCard arrives.
     */
    override fun initViews(rootView: View) {
        val previewImageMaxHeightPercent = 0.25f
        mPreviewImage.maxHeight = ScreenUtils.getScreenHeightPercent(context, previewImageMaxHeightPercent)
        mPreviewImage.maxWidth = ScreenUtils.getScreenWidthPercent(context, 0.9f)

        mPreviewImage.setListener(this)

        adapter = CardFieldAdapter(arrayListOf(), this, true)
        mRecycler.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)
        mRecycler.adapter = adapter

        // The 16 dp top and bottom spacing is added only when a context is available.
        context?.let {
            val topSpace = ScreenUtils.dpToPx(it, 16)
            val bottomSpace = ScreenUtils.dpToPx(it, 16)
            mRecycler.addItemDecoration(
                SpacingItemDecoration(
                    topSpace,
                    bottomSpace
                )
            )
        }
    }

    /**
     * Closes any open discard dialog when the fragment pauses, so it does not outlive the visible
     * screen.
     */
    override fun onPause() {
        super.onPause()

        dialog?.dismiss()
    }

    /**
     * Restores the edit button that onClick faded to alpha 0, including when returning from the
     * photo editor.
     */
    override fun onResume() {
        super.onResume()

        mEditBtn.show()
        mEditBtn.alpha = 1f
    }

    /**
     * Writes text tapped in the preview into the focused field. If no field has focus, the
     * position is -1 and the text is dropped.
     */
    override fun onTextSelected(text: String) {
        val position = findEditingPosition()

        if (position >= 0) {
            presenter?.onFieldTextChanged(position, text)
        }
    }

    override fun onTextsDetected(textFields: ArrayList<String>) {
        presenter?.updateFields(textFields)
    }

    /**
     * Checks only the views currently attached to the RecyclerView and returns the adapter
     * position of the first one whose input has focus. Exceptions are logged and yield -1.
     */
    private fun findEditingPosition(): Int {
        try {
            for (i in 0 until mRecycler.childCount) {
                val holder = mRecycler.getChildViewHolder(mRecycler.getChildAt(i))

                if (holder is CardFieldViewHolder && holder.isInputFocused()) {
                    return holder.adapterPosition
                }
            }
        } catch (e: Exception) {
            logException(e)
        }

        return -1
    }

    override fun showSaveButton() {
        mEditBtn.show()
        mSaveBtn.enable()
        mSaveBtn.alpha = 1f
        mPhotoProgress.hide()
    }

    /**
     * Disables the save button, dims it to 0.3 alpha, hides edit and shows progress;
     * showSaveButton reverses each of these steps.
     */
    override fun showSaving() {
        mEditBtn.hide()
        mSaveBtn.disable()
        mSaveBtn.alpha = 0.3f
        mPhotoProgress.show()
    }

    override fun showCard(card: Card) {
        adapter?.setFields(card.fields)
        // Naming the container after the image path gives the shared-element transition to the
        // photo editor a per-card name.
        ViewCompat.setTransitionName(mPreviewContainer, card.image.path)
        mPreviewImage.showCardPhoto(card.image)
    }

    override fun openCardDetails(cardId: Int) {
        activity?.let {
            CardDetailsActivity.start(it, cardId, null, withDone = true)
        }
    }

    /**
     * Uses the card id as the request code, which EditCardActivity matches in onActivityResult.
     * Nothing opens if the activity or presenter is null.
     */
    override fun openPhotoEditor(cardPhoto: CardPhoto) {
        activity?.let { activity ->
            presenter?.let {
                val requestCode = it.getCardId()
                EditPhotoActivity.startActivityWithTransition(activity, mPreviewContainer, cardPhoto, requestCode)
            }
        }
    }

    override fun markInvalidFields(positions: ArrayList<Int>) {
        adapter?.markErrors(positions)
    }

    override fun showDiscardDialog() {
        buildDiscardDialog()
    }

    override fun updateCardField(index: Int, cardField: CardField) {
        adapter?.updateField(index, cardField)
    }

    override fun onFieldChanged(index: Int, content: String) {
        presenter?.updateFieldText(index, content)
    }

    /**
     * The positive button logs a DISCARD analytics event, closes the screen and dismisses the
     * dialog. Styling is applied after show, once the dialog exists.
     */
    private fun buildDiscardDialog() {
        activity?.let { activity ->
            dialog = AlertDialog.Builder(activity)
                .setTitle("Discard changes?")
                .setMessage(getString(R.string.discard_message))
                .setPositiveButton("Discard") { _, _ ->
                    AnalyticsEvents.EditCardEvent.log(
                        AnalyticsEvents.EditCardEvent.EditCardAction.DISCARD
                    )

                    closeScreen()
                    dialog?.dismiss()
                }
                .setNegativeButton("Cancel") { _, _ -> dialog?.dismiss() }
                .setOnDismissListener { dialog = null }
                .show()

            styleDialogText(dialog)
        }
    }
}
