/*
 * Routes the rectangle from the activity to the view: a non-null rectangle goes to onCropResult,
 * and a null one becomes an error message instead.
 */
package com.gardevia.zipcardscan.presentation.cropphoto

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.documentdetection.result.DetectedRectangle

class CropPhotoPresenterImpl(view: CropPhotoContract.CropPhotoView?) : BasePresenter<CropPhotoContract.CropPhotoView>(view), CropPhotoContract.CropPhotoPresenter {
    override fun attachView(view: CropPhotoContract.CropPhotoView) {
        this.view = view
        attachToView()
    }

    override fun confirmCrop(path: String, rectangle: DetectedRectangle?) {
        if (rectangle != null) {
            view?.onCropResult(path, rectangle)
        } else {
            view?.showError("Crop rectangle not valid.")
        }
    }
}
