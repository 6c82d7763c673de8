/*
 * Defines the view and presenter pair for editing a card photo. The view reports clicks, picked
 * image paths and crop rectangles to the presenter. The presenter tells the view to show the
 * photo, open crop or gallery, ask before discarding, or finish. requestCode links the crop
 * screen's result back to the presenter.
 */
package com.gardevia.zipcardscan.presentation.editphoto

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.core.model.CardPhoto

interface EditPhotoContract {
    interface EditPhotoView : BaseMvpContract.MvpView<EditPhotoPresenter> {
        fun showCardPhoto(cardPhoto: CardPhoto)
        fun openCropScreen(path: String, rectangle: DetectedRectangle)
        fun finishWithCardPhoto(cardPhoto: CardPhoto)

        fun openGallery()
        fun confirmDiscard()
    }

    interface EditPhotoPresenter : BaseMvpContract.MvpPresenter<EditPhotoView> {
        fun loadCardPhoto(cardPhoto: CardPhoto)
        fun onImagePicked(path: String)
        fun onCropResult(rectangle: DetectedRectangle)
        val requestCode: Int

        fun onGalleryClick()
        fun onCropClick()
        fun onFilterClick()
        fun onSaveClick()
        fun onRotateClick()
        fun onBackClick()
    }
}
