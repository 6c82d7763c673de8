/*
 * Edits one card photo: the CardStateHolder keeps the current photo and applies crops, filters and
 * rotations, and the presenter shows each photo it returns on the view. A gallery pick is fetched
 * on the IO dispatcher, run through detection, saved as a temp image and loaded into the holder,
 * and the view is updated back on the UI context. Back and save check the holder's isModified flag
 * to choose between asking to discard, returning the photo and just closing.
 */
package com.gardevia.zipcardscan.presentation.editphoto

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.common.Logger
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.core.form.detection.DetectionUseCase
import com.gardevia.zipcardscan.camera.state.CardStateHolder
import com.gardevia.zipcardscan.domain.gallery.GalleryUseCase
import com.gardevia.zipcardscan.tempphoto.TempPhotoUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class EditPhotoPresenter(
    view: EditPhotoContract.EditPhotoView?,
    private val mEditPhotoUseCases: CardStateHolder,
    private val mGalleryUseCases: GalleryUseCase,
    private val mDetectionUseCases: DetectionUseCase,
    private val mTempPhotoUseCases: TempPhotoUseCase,
    private val UI: CoroutineContext = Dispatchers.Main
) : BasePresenter<EditPhotoContract.EditPhotoView>(view), EditPhotoContract.EditPhotoPresenter {

    /**
     * Fixed id for this screen, exposed as requestCode.
     */
    private val screenId = 4421

    override val requestCode: Int
        get() = screenId

    /**
     * The view is assigned first so it is already in place when attachToView runs.
     */
    override fun attachView(view: EditPhotoContract.EditPhotoView) {
        this.view = view
        attachToView()
    }

    private fun showCard(cardPhoto: CardPhoto) {
        view?.showCardPhoto(cardPhoto)
    }

    /**
     * The holder is updated before the photo is shown, so later crop, filter and rotate clicks act
     * on this photo.
     */
    override fun loadCardPhoto(cardPhoto: CardPhoto) {
        launch(UI) {
            mEditPhotoUseCases.updatePhoto(cardPhoto)
            showCard(cardPhoto)
        }
    }

    /**
     * If cropPhoto returns null, the view keeps showing the previous photo.
     */
    override fun onCropResult(rectangle: DetectedRectangle) {
        val cardPhoto = mEditPhotoUseCases.cropPhoto(rectangle)
        cardPhoto?.let { showCard(it) }
    }

    /**
     * Analytics records whether the user was asked to discard changes or left straight away.
     */
    override fun onBackClick() {
        if (mEditPhotoUseCases.isModified) {
            AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.SHOW_DISCARD)
            view?.confirmDiscard()
        } else {
            AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.BACK)
            view?.closeScreen()
        }
    }

    /**
     * Save is logged even when nothing changed; an unmodified photo closes the screen without
     * returning a result, and a modified holder with a null photo does nothing.
     */
    override fun onSaveClick() {
        AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.SAVE)
        if (mEditPhotoUseCases.isModified) {
            mEditPhotoUseCases.cardPhoto?.let { view?.finishWithCardPhoto(it) }
        } else {
            view?.closeScreen()
        }
    }

    override fun onGalleryClick() {
        AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.GALLERY)
        view?.openGallery()
    }

    /**
     * With no current photo, nothing is logged and the crop screen is not opened.
     */
    override fun onCropClick() {
        mEditPhotoUseCases.cardPhoto?.let {
            AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.CROP)
            view?.openCropScreen(it.path, it.rectangle)
        }
    }

    override fun onFilterClick() {
        mEditPhotoUseCases.cardPhoto?.let {
            Logger.log("Current filter is " + it.filter)
            AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.FILTER)
            // Toggles the filter: any filter other than NONE goes to NONE, and NONE goes to AUTO;
            // for example, AUTO becomes NONE and a second click gives AUTO again.
            val filter: ImageFilter = if (it.filter != ImageFilter.NONE) {
                ImageFilter.NONE
            } else {
                ImageFilter.AUTO
            }
            val photo = mEditPhotoUseCases.applyFilter(filter)
            photo?.let { updated ->
                Logger.log("Changed to " + updated.filter)
                showCard(updated)
            }
        }
    }

    override fun onRotateClick() {
        // The rotate event is logged only when the holder returns a photo.
        val cardPhoto: CardPhoto? = mEditPhotoUseCases.correctOrientation()
        cardPhoto?.let {
            AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.ROTATE)
            showCard(cardPhoto)
        }
    }

    override fun onImagePicked(uri: String) {
        // Each later step runs only if the previous one succeeded or returned non-null; a
        // detection or save failure ends the coroutine without telling the view.
        launch(CoroutineDispatchers.ioDispatcher) {
            val result = mGalleryUseCases.imageFetch(uri)
            if (result is Result.Success) {
                val byteArray = result.data
                AnalyticsEvents.EditImageEvent.log(AnalyticsEvents.EditImageEvent.EditImageAction.GALLERY_PICK)
                val cardPhotoProcessed = mDetectionUseCases.processPage(byteArray)
                if (cardPhotoProcessed != null) {
                    val editImageResult = mTempPhotoUseCases.saveEditImage(cardPhotoProcessed)
                    if (editImageResult is Result.Success) {
                        // The detected rectangle is applied before the saved image is loaded, and
                        // what is shown is the holder's photo afterward, not cardPhotoProcessed
                        // itself.
                        mEditPhotoUseCases.cropPhoto(cardPhotoProcessed.cardPhoto.rectangle)
                        mEditPhotoUseCases.loadPhoto(editImageResult.data)
                        val cardPhoto = mEditPhotoUseCases.cardPhoto
                        cardPhoto?.let {
                            // showCard touches the view, so it switches from the IO dispatcher to
                            // the UI context.
                            withContext(UI) {
                                showCard(cardPhoto)
                            }
                        }
                    }
                }
            }
            // Runs after the success branch; the error is shown on the UI context. A failure with a
            // null exception shows nothing.
            if (result is Result.Failure && result.exception != null) {
                withContext(UI) { view?.showError("Fetch from Gallery failed.") }
            }
        }
    }
}
