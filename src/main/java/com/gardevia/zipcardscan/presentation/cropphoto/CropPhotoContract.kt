/*
 * The crop screen's MVP pair: the presenter accepts a rectangle that may be null, and the view
 * only ever gets a non-null one back.
 */
package com.gardevia.zipcardscan.presentation.cropphoto

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.documentdetection.result.DetectedRectangle

interface CropPhotoContract {
    interface CropPhotoPresenter : BaseMvpContract.MvpPresenter<CropPhotoView> {
        fun confirmCrop(path: String, rectangle: DetectedRectangle?)
    }

    interface CropPhotoView : BaseMvpContract.MvpView<CropPhotoPresenter> {
        fun onCropResult(path: String, rectangle: DetectedRectangle)
    }
}
