/*
 * Declares the two halves of the capture screen's view–presenter pair. The presenter receives user
 * actions, gallery picks as URI strings and captured images as bytes plus an OpenCV size, and it
 * also acts as a MainStateHandler. The view exposes camera configuration, preview pause and
 * resume, capture button visibility and navigation to editing, the gallery picker and the QR
 * scanner, so the presenter drives the camera only through these calls.
 */
package com.gardevia.zipcardscan.presentation.capture

import com.gardevia.base.mvp.BaseMvpContract
import com.gardevia.documentdetection.scan.config.CameraConfig
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.main.MainStateHandler
import org.opencv.core.Size

interface CaptureContract {
    /**
     * Implemented by a screen that owns the camera surface; the presenter decides when each of
     * these runs.
     */
    interface CaptureView : BaseMvpContract.MvpView<CapturePresenter> {

        /**
         * Applies the camera configuration, including its flash mode
         */
        fun applyCameraConfig(cameraConfig: CameraConfig)

        fun openEditCard(cardPhoto: CardPhoto, foundFields: ArrayList<CardField>)

        fun setDetectionEnabled(detectionEnabled: Boolean)

        fun showGalleryPicker()

        fun openQrScanner()

        fun enableCapture()

        fun hideCaptureButton()

        fun showCaptureButton()

        fun pauseCapture()

        fun resumeCamera()

        fun pausePreview()

        fun restartPreview()
    }

    /**
     * Calls arrive from view clicks and camera callbacks, so implementations get raw input and
     * answer through CaptureView.
     */
    interface CapturePresenter : BaseMvpContract.MvpPresenter<CaptureView>, MainStateHandler {
        fun onPickedFromGallery(uri: String)

        /**
         * The size is the image's pixel width and height, in that order.
         */
        fun onImageCapture(image: ByteArray, size: Size)

        /**
         * Reports whether auto capture is enabled.
         */
        fun isAutoCaptureEnabled(): Boolean

        fun onQrRequested()

        fun onCaptureRequested()

        fun onFlashToggled()

        fun onMenuOpened()

        fun onGalleryRequested()
    }
}
