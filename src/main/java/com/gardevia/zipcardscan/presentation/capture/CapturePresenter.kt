/*
 * Drives the camera capture screen: it keeps the current panel state and a CameraConfig (flash
 * mode and auto-capture), and forwards lifecycle and panel changes to the view as preview, capture
 * and detection calls. Camera shots and gallery picks take the same path on the IO dispatcher:
 * page detection, then saving a temp photo, then a switch to the UI context to open the edit card.
 * Flash mode is stored through SharedContract under FLASH_STATE_KEY. onFlashToggled writes it and
 * applyFlashState reads it back on each resume. Each user action is logged as a ScannerEvent
 * before it is handled.
 */
package com.gardevia.zipcardscan.presentation.capture

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.prefs.SharedContract
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.documentdetection.scan.config.CameraConfig
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.ScannerEvent
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.ScannerEvent.ScannerAction
import com.gardevia.zipcardscan.core.form.detection.DetectionUseCase
import com.gardevia.zipcardscan.core.form.matcher.DetectFieldsUseCase
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.domain.gallery.GalleryUseCase
import com.gardevia.zipcardscan.presentation.main.CaptureState
import com.gardevia.zipcardscan.presentation.main.NavigationListener
import com.gardevia.zipcardscan.tempphoto.TempPhotoUseCase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.opencv.core.Size

class CapturePresenter(
    view: CaptureContract.CaptureView?,
    private val mDetectionUseCases: DetectionUseCase,
    private val mSharedContract: SharedContract,
    private val mTempPhotoUseCases: TempPhotoUseCase,
    private val mGalleryUseCases: GalleryUseCase,
    private val mOcrUseCases: DetectFieldsUseCase,
    private val mNavigationListener: NavigationListener,
    private val UI: CoroutineContext = CoroutineDispatchers.mainDispatcher
) : BasePresenter<CaptureContract.CaptureView>(view), CaptureContract.CapturePresenter {

    private var autoCaptureEnabled: Boolean = true
    /**
     * Property initializers run in declaration order, so autoCaptureEnabled is already true when
     * this config is built.
     */
    private var cameraConfig = CameraConfig(isAutoCaptureEnabled(), CameraConfig.FlashMode.AUTO)
    /**
     * Starts as FOCUSED, so the first onResume restarts the preview.
     */
    private var panelState: CaptureState = CaptureState.FOCUSED

    override fun attachView(view: CaptureContract.CaptureView) {
        this.view = view
        // Assigns the view before attachToView runs, so that call already sees the new view.
        attachToView()
    }

    override fun isAutoCaptureEnabled() = autoCaptureEnabled

    override fun onResume() {
        super.onResume()

        // The stored flash setting is re-applied on every resume, before the preview restarts.
        applyFlashState()

        // When the panel is GONE or NAVIGATION_OPEN, the preview stays stopped until
        // onPanelStateChanged brings it back.
        if (panelState == CaptureState.FOCUSED) {
            view?.restartPreview()
        }
    }

    override fun onPause() {
        super.onPause()

        view?.pausePreview()
    }

    private fun applyFlashState() {
        // An unset key falls back to the string form of AUTO, which fromString parses back to a
        // mode.
        cameraConfig.flashMode = CameraConfig.FlashMode.fromString(
            mSharedContract.get(
                key = FLASH_STATE_KEY,
                defaultValue = CameraConfig.FlashMode.AUTO.toString()
            )
        )
        // When isAutoCaptureEnabled() is false, autoCapture is forced off without reading storage.
        cameraConfig.autoCapture = if (isAutoCaptureEnabled()) {
            mSharedContract.get(key = FLASH_STATE_KEY, defaultValue = true)
        } else {
            false
        }
        // The whole config is pushed each time, not only the changed field.
        view?.applyCameraConfig(cameraConfig)
    }

    private fun <T> saveSetting(key: String, value: T) {
        mSharedContract.put(key = key, value = value)
    }

    override fun onPanelStateChanged(state: CaptureState) {
        // Branches on the previous state. GONE to FOCUSED resumes the camera, and FOCUSED or
        // NAVIGATION_OPEN to GONE pauses capture. Any other pair only changes the detection flag
        // below.
        when (panelState) {
            CaptureState.GONE -> if (state == CaptureState.FOCUSED) view?.resumeCamera()
            CaptureState.FOCUSED -> if (state == CaptureState.GONE) view?.pauseCapture()
            CaptureState.NAVIGATION_OPEN -> if (state == CaptureState.GONE) view?.pauseCapture()
        }

        // Detection is on only in FOCUSED. For example, going from FOCUSED to NAVIGATION_OPEN
        // turns detection off but leaves capture running.
        view?.setDetectionEnabled(state == CaptureState.FOCUSED)

        // Stored last, so the next call compares against this state as the previous one.
        panelState = state
    }

    override fun onImageCapture(image: ByteArray, size: Size) {
        launch(CoroutineDispatchers.ioDispatcher) {
            // A null detection result ends the coroutine without any view call.
            val pageResult = mDetectionUseCases.processPage(image, size) ?: return@launch

            when (val tempPhotoResult = mTempPhotoUseCases.saveCameraImage(pageResult)) {
                is Result.Success -> {
                    val photoPath = tempPhotoResult.data
                    var forms = ArrayList<CardField>()

                    // View calls must run on the UI context, because the coroutine runs on IO.
                    withContext(UI) {
                        // apply changes the detected cardPhoto in place, pointing its path at the
                        // saved temp file. The same object is then passed to the view.
                        view?.openEditCard(pageResult.cardPhoto.apply {
                            path = photoPath
                            rectangle = pageResult.cardPhoto.rectangle
                        }, forms)
                    }
                }
                is Result.Failure -> {
                }
            }
        }
    }

    override fun onPickedFromGallery(uri: String) {
        launch(CoroutineDispatchers.ioDispatcher) {
            // The capture button is hidden for the whole fetch and is shown again on success or on
            // a failure.
            withContext(UI) { view?.apply {
                hideCaptureButton()
                showError("Fetch from Gallery started.")
            }}

            // The fetch runs on the IO dispatcher.
            val captureResult = mGalleryUseCases.imageFetch(uri)

            if (captureResult is Result.Success) {
                val image = captureResult.data

                // Unlike the camera path, no Size is passed here.
                val pageResult = mDetectionUseCases.processPage(image)

                if (pageResult != null) {
                    val tempPhotoResult = mTempPhotoUseCases.saveCameraImage(pageResult)
                    if (tempPhotoResult is Result.Success) {
                        val photoPath = tempPhotoResult.data
                        val forms = ArrayList<CardField>()

                        withContext(UI) {
                            view?.openEditCard(pageResult.cardPhoto.apply {
                                path = photoPath
                                rectangle = pageResult.cardPhoto.rectangle
                            }, forms)
                        }
                    }
                }

                // Reached after any successful fetch, whether detection and saving succeeded or
                // not.
                withContext(UI) {
                    view?.showCaptureButton()
                }
            }
            if (captureResult is Result.Failure) {
                withContext(UI) {
                    view?.showCaptureButton()
                    view?.showError("Fetch from Gallery failed.")
                }
            }

        }
    }

    override fun onGalleryRequested() {
        ScannerEvent.log(ScannerAction.GALLERY)
        view?.showGalleryPicker()
    }

    override fun onCaptureRequested() {
        ScannerEvent.log(ScannerAction.SCAN)
        view?.enableCapture()
    }

    override fun onFlashToggled() {
        ScannerEvent.log(ScannerAction.FLASH)
        // Cycles OFF to AUTO to ON and back to OFF. A stored AUTO therefore becomes ON and is
        // saved as its string, so applyFlashState can parse it on the next resume.
        val value = when (cameraConfig.flashMode) {
            CameraConfig.FlashMode.OFF -> CameraConfig.FlashMode.AUTO
            CameraConfig.FlashMode.AUTO -> CameraConfig.FlashMode.ON
            CameraConfig.FlashMode.ON -> CameraConfig.FlashMode.OFF
        }
        cameraConfig.flashMode = value
        saveSetting(FLASH_STATE_KEY, cameraConfig.flashMode.toString())
        view?.applyCameraConfig(cameraConfig)
    }

    override fun onMenuOpened() {
        ScannerEvent.log(ScannerAction.MENU)
        mNavigationListener.openMenu()
    }

    override fun onQrRequested() {
        ScannerEvent.log(ScannerAction.QR)
        view?.openQrScanner()
    }

    companion object {
        /**
         * The same key is used for both reads in applyFlashState and for the write in
         * onFlashToggled.
         */
        private val FLASH_STATE_KEY = "camera_flash_key"
    }
}
