/*
 * Draws the edit screen, turns button clicks into presenter calls and carries out the presenter's
 * commands: showing the photo, launching crop or the gallery, confirming a discard and finishing
 * with a result. On API 21 and later, the preview image takes its transition name from the
 * activity's intent. The postponed enter transition starts once the loaded image reaches pre-draw.
 * A single dialog field tracks the discard or picker dialog; it is cleared when that dialog is
 * dismissed and closed when the fragment pauses.
 */
package com.gardevia.zipcardscan.presentation.editphoto

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import butterknife.BindView
import butterknife.OnClick
import com.ablanco.zoomy.Zoomy
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.collection.styleDialogText
import com.gardevia.common.logException
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.presentation.cropphoto.CropPhotoActivity
import com.gardevia.zipcardscan.presentation.gallery.DialogHost
import com.gardevia.zipcardscan.presentation.gallery.GalleryPicker
import com.gardevia.zipcardscan.util.loadInto
import java.lang.ref.WeakReference

class EditPhotoFragment : BaseMvpFragment<EditPhotoContract.EditPhotoPresenter>(), DialogHost,
    EditPhotoContract.EditPhotoView {
    override var presenter: EditPhotoContract.EditPhotoPresenter? = null
    private var dialog: Dialog? = null
    /**
     * Keeps the load callback strongly reachable while the loader holds it only weakly; each
     * showCardPhoto call replaces it.
     */
    private var photoShown: (() -> Unit)? = null

    override val layoutId: Int = R.layout.fragment_edit_card_photo

    @OnClick(
        R.id.edit_card_photo_back,
        R.id.fragment_edit_card_photo_crop,
        R.id.fragment_edit_card_photo_filter,
        R.id.fragment_edit_card_photo_gallery,
        R.id.fragment_edit_card_photo_rotate,
        R.id.fragment_edit_card_photo_save
    )
    /**
     * Each bound id maps to exactly one presenter call; while the presenter is null, clicks are
     * dropped.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.edit_card_photo_back -> presenter?.onBackClick()
            R.id.fragment_edit_card_photo_crop -> presenter?.onCropClick()
            R.id.fragment_edit_card_photo_filter -> presenter?.onFilterClick()
            R.id.fragment_edit_card_photo_gallery -> presenter?.onGalleryClick()
            R.id.fragment_edit_card_photo_rotate -> presenter?.onRotateClick()
            R.id.fragment_edit_card_photo_save -> presenter?.onSaveClick()
            else -> {}
        }
    }

    override fun initViews(rootView: View) {
        if (Build.VERSION.SDK_INT >= 21) {
            val transitionName =
                EditPhotoActivity.Companion.getTransitionNameFromIntent(getActivity()?.getIntent())
            // The intent always carries the photo path, so this matches the caller's shared
            // element when the source view had no name or its name was that path.
            ViewCompat.setTransitionName(mPreviewImage, transitionName)
        }
        try {
            getActivity()?.let {
                // If registering zoom throws, the failure is logged and the screen works without
                // pinch zoom.
                Zoomy.Builder(it).target(mPreviewImage).animateZooming(false).register()
            }
        } catch (exception: Exception) {
            logException(exception)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing the dialog here fires its dismiss listener, which also clears the field.
        dialog?.dismiss()
    }

    override fun closeScreen() {
        getActivity()?.let {
            // Leaving through this path reports RESULT_CANCELED, so the caller gets no photo.
            it.setResult(Activity.RESULT_CANCELED)
            finishActivity()
        }
    }

    override fun showCardPhoto(cardPhoto: CardPhoto) {
        // The image loader holds the callback weakly so it does not keep this fragment alive; the
        // fragment holds it until the load ends. The postponed transition starts only after the
        // image is in the view and about to draw.
        photoShown = {
            getActivity()?.runOnUiThread {
                observePreDraw(
                    mPreviewImage
                )
            }
        }
        val reference = WeakReference<() -> Unit>(photoShown)
        mPreviewImage.loadInto(cardPhoto, reference = reference)
        // The filter controls are dimmed to 0.3 for NONE and fully opaque for any real filter; the
        // when is exhaustive, so a new ImageFilter value must be handled here.
        val alpha = when (cardPhoto.filter) {
            ImageFilter.NONE -> 0.3f
            ImageFilter.AUTO, ImageFilter.GRAYSCALE, ImageFilter.WHITEBOARD -> 1f
        }
        mFilterImage.alpha = alpha
        mFilterTitle.alpha = alpha
    }

    override fun finishWithCardPhoto(cardPhoto: CardPhoto) {
        getActivity()?.let {
            val intent = Intent()
            // The edited photo goes under the same key the activity reads its input from, so the
            // caller can parse the result with getCardPhotoFromIntent.
            intent.putExtra(EditPhotoActivity.Companion.cardPhotoKey, cardPhoto)
            it.setResult(Activity.RESULT_OK, intent)
            finishActivity()
        }
    }

    override fun openGallery() {
        showImagePicker()
    }

    override fun openCropScreen(path: String, rectangle: DetectedRectangle) {
        getActivity()?.let { act ->
            presenter?.let { presenter ->
                CropPhotoActivity.launch(
                    act,
                    mPreviewImage,
                    presenter.requestCode,
                    path,
                    rectangle
                )
            }
        }
    }

    override fun confirmDiscard() {
        showDiscardDialog()
    }

    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        // A pick without a uri is ignored.
        uri?.let { presenter?.onImagePicked(it.toString()) }
    }

    /**
     * Multi-image selection is ignored on this screen.
     */
    override fun onMultiImageSelected(uriList: List<Uri>?, tag: String?) {}

    private fun showDiscardDialog() {
        getActivity()?.let {
            // Discard closes the screen with a cancelled result; Cancel only closes the dialog.
            dialog = AlertDialog.Builder(it)
                .setTitle("Discard changes?")
                .setMessage(getString(R.string.discard_message))
                .setPositiveButton(
                    "Discard",
                    { _, _ ->
                        closeScreen()
                        dialog?.dismiss()
                    })
                .setNegativeButton(
                    "Cancel",
                    { _, _ ->
                        dialog?.dismiss()
                    })
                .setOnDismissListener {
                    // Clearing the field on dismiss stops onPause from dismissing a dialog that is
                    // already gone.
                    dialog = null
                }
                .show()
            // Styling is applied after show, to the dialog just stored in the field.
            styleDialogText(dialog)
        }
    }

    private fun showImagePicker() {
        getActivity()?.let {
            GalleryPicker.showPicker(
                it, getChildFragmentManager(),
                { shownDialog ->
                    shownDialog.setOnDismissListener {
                        dialog = null
                    }
                    // The picker's dialog is tracked as well, so onPause can close it.
                    dialog = shownDialog
                })
        }
    }

    private fun finishActivity() {
        // Finishes after the shared-element return transition where one is set up.
        getActivity()?.supportFinishAfterTransition()
    }

    // Starts the postponed enter transition once the view is about to be drawn.
    private fun observePreDraw(view: View) {
        view.getViewTreeObserver()
            .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself so the transition starts only once; returning
                    // true lets the frame draw.
                    view.getViewTreeObserver().removeOnPreDrawListener(this)
                    getActivity()?.supportStartPostponedEnterTransition()
                    return true
                }
            })
    }

    @BindView(R.id.fragment_edit_card_photo_image)
    lateinit var mPreviewImage: ImageView

    @BindView(R.id.fragment_edit_card_photo_filter_image)
    lateinit var mFilterImage: ImageView

    @BindView(R.id.fragment_edit_card_photo_filter_title)
    lateinit var mFilterTitle: View
}
