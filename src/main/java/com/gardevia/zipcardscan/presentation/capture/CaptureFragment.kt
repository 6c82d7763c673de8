/*
 * Shows the camera preview for card capture, passes each button press and camera event to the
 * presenter, and carries out the presenter's commands on the camera view. Setup runs in initViews:
 * it attaches the fragment as the camera's listener, moves the top controls below the status bar,
 * and asks for camera permission, which starts the preview once granted. Captured bitmaps go to
 * the presenter as JPEG bytes with their dimensions, and gallery picks go as URI strings. One open
 * dialog is tracked at a time so that pausing can dismiss it. Camera resumes are queued on a
 * shared handler with a delay, so pausePreview can drop any that are still pending.
 */
package com.gardevia.zipcardscan.presentation.capture

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.OnClick
import com.google.zxing.integration.android.IntentIntegrator
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.ScreenUtils
import com.gardevia.common.collection.disable
import com.gardevia.common.collection.enable
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.show
import com.gardevia.common.log
import com.gardevia.permission.PermissionHelper
import com.gardevia.documentdetection.imaging.toJpegBytes
import com.gardevia.documentdetection.scan.CameraSurfaceView
import com.gardevia.documentdetection.scan.config.CameraConfig
import com.gardevia.documentdetection.scan.messages.CaptureListener
import com.gardevia.documentdetection.scan.messages.ScanHint
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.EditCardActivity
import com.gardevia.zipcardscan.presentation.gallery.DialogHost
import com.gardevia.zipcardscan.presentation.gallery.GalleryPicker
import org.opencv.core.Size

class CaptureFragment : BaseMvpFragment<CaptureContract.CapturePresenter>(),
    CaptureListener,
    DialogHost,
    CaptureContract.CaptureView {

    /**
     * Every call goes through ?. so clicks or callbacks that arrive while this is null are
     * ignored.
     */
    override var presenter: CaptureContract.CapturePresenter? = null

    override val layoutId = R.layout.fragment_capture

    @JvmField
    @BindView(R.id.fragment_capture_camera)
    var mCameraView: CameraSurfaceView? = null
    @JvmField
    @BindView(R.id.fragment_capture_preview)
    var mCamaraPreview: ImageView? = null
    @JvmField
    @BindView(R.id.fragment_capture_btn_container)
    var mCaptureButton: View? = null

    @JvmField
    @BindView(R.id.fragment_capture_permission_denied)
    var mDeniedView: View? = null // Layout for when camera permission is denied
    @JvmField
    @BindView(R.id.fragment_capture_flash)
    var mFlashButton: FloatingActionButton? = null
    @JvmField
    @BindView(R.id.fragment_capture_top_container)
    var mTopContainer: View? = null

    /**
     * Fixed at true and applied only in initViews; later changes come through setDetectionEnabled,
     * which does not touch this field.
     */
    private val isDetectionEnabled: Boolean = true
    /**
     * The dialog currently on screen, from either the permission helper or the gallery picker;
     * each dismiss listener sets it back to null.
     */
    private var dialog: Dialog? = null
    /**
     * Uses the no-argument constructor, so it is bound to the looper of the thread that builds the
     * fragment. resumeCamera and restartPreview both queue work here, which lets pausePreview
     * remove all of it with one call.
     */
    private val cameraResumes = Handler()

    @OnClick(R.id.camera_permission_denied_retry, R.id.capture_btn, R.id.fragment_capture_qr, R.id.fragment_capture_flash,
            R.id.fragment_capture_open_menu, R.id.fragment_capture_gallery)
    /**
     * Only the permission retry is handled here; every other button is passed straight to the
     * presenter.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.camera_permission_denied_retry -> {
                requestCameraPermission()
            }
            R.id.capture_btn -> {
                presenter?.onCaptureRequested()
            }
            R.id.fragment_capture_qr -> {
                presenter?.onQrRequested()
            }
            R.id.fragment_capture_flash -> {
                presenter?.onFlashToggled()
            }
            R.id.fragment_capture_open_menu -> {
                presenter?.onMenuOpened()
            }
            R.id.fragment_capture_gallery -> {
                presenter?.onGalleryRequested()
            }
        }
    }

    override fun initViews(rootView: View) {
        mCameraView?.setDetectionEnabled(isDetectionEnabled)
        mCameraView?.setScanner(this)

        if (Build.VERSION.SDK_INT >= 21) {
            context?.let {
                // The cast requires the top container to sit in a ConstraintLayout with params
                // present; otherwise it throws.
                val layoutParams = mTopContainer?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = ScreenUtils.getStatusBarHeight(it)
                mTopContainer?.setLayoutParams(layoutParams)
            }
        }
        // Asked on every initViews; the preview starts only from the onGranted callback.
        requestCameraPermission()
    }

    override fun onPause() {
        super.onPause()
        mCameraView?.pause()
        // Dismissing the permission dialog triggers its listener, which shows the denied layout
        // and clears dialog.
        dialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Background work on the camera view is cancelled only when the fragment is destroyed, not
        // on pause.
        mCameraView?.cancelJobs()
    }

    private fun requestCameraPermission() {
        activity?.let {
            PermissionHelper.requestPermission(
                activity = it,
                permission = Manifest.permission.CAMERA,
                title = "Camera",
                description = "In order to be able to scan cards with your device, ${getString(R.string.const_app_name)} needs to access your camera.",
                onGranted = {
                    log("Permission granted")
                    mDeniedView.hide()
                    startPreview()
                },
                onDenied = {
                    mDeniedView.show()
                },
                onDialog = {
                    it.setOnDismissListener {
                        mDeniedView.show()
                        dialog = null
                    }
                    dialog = it
                })
        }
    }

    /**
     * When we have camera access, start showing preview with detection
     */
    private fun startPreview() {
        activity?.let {
            // The zero delay still defers initializeViews until the current message has finished;
            // runOnUiThread then keeps it on the UI thread.
            Handler().postDelayed({ activity?.runOnUiThread { mCameraView?.initializeViews() } }, 0)
        }
    }

    override fun setDetectionEnabled(isEnabled: Boolean) {
        mCameraView?.setDetectionEnabled(isEnabled)
    }

    private fun updateFlashIcon(flashMode: CameraConfig.FlashMode) {
        // The when covers all three flash modes, so adding a mode to CameraConfig breaks
        // compilation until an icon is chosen.
        mFlashButton?.setImageResource(
            when (flashMode) {
                CameraConfig.FlashMode.AUTO -> {
                    R.drawable.ic_flash_auto
                }
                CameraConfig.FlashMode.ON -> {
                    R.drawable.ic_flash_on
                }
                CameraConfig.FlashMode.OFF -> {
                    R.drawable.ic_flash_off
                }
            })
    }

    private fun showGalleryDialog() {
        activity?.let {
            // The callback hands over the created dialog, which is stored so that onPause and
            // pauseCapture can dismiss it.
            GalleryPicker.showPicker(it, childFragmentManager) {
                it.setOnDismissListener {
                    dialog = null
                }
                dialog = it
            }
        }
    }

    /**
     * Opens up the device's camera and scans for QR code
     */
    private fun scanQrCode() {
        activity?.let {
            // The scan is built on the activity, so the library returns its result to the
            // activity's result callback, not to this fragment.
            val qrScanner = IntentIntegrator(it)
            qrScanner.setDesiredBarcodeFormats("QR_CODE")
            qrScanner.setPrompt("Scanning for QR code...")
            // The final initiateScan() call starts the scan, so it must stay after every setting.
            qrScanner.setOrientationLocked(false)
            qrScanner.setCameraId(0)
            qrScanner.setBeepEnabled(false)
            // Asks the library to also return the scanned barcode image along with the decoded
            // text.
            qrScanner.setBarcodeImageEnabled(true)
            qrScanner.initiateScan()
        }
    }

    override fun pauseCapture() {
        // Clears the open dialog first, as onPause does, but leaves any queued resume on
        // cameraResumes in place.
        dialog?.dismiss()
        mCameraView?.pause()
    }

    override fun resumeCamera() {
        // The camera resume is delayed by 100 ms rather than run immediately; a pause before then
        // cancels it.
        cameraResumes.postDelayed({ mCameraView?.resume() }, 100)
    }

    override fun pausePreview() {
        // A null token removes every pending callback on this handler, so resumes queued by
        // resumeCamera or restartPreview do not restart the camera after the pause.
        cameraResumes.removeCallbacksAndMessages(null)
        mCameraView?.pause()
    }

    override fun restartPreview() {
        // Behaves the same as resumeCamera, so pausePreview can cancel it the same way.
        cameraResumes.postDelayed({ mCameraView?.resume() }, 100)
    }

    override fun openEditCard(cardPhoto: CardPhoto, foundFields: ArrayList<CardField>) {
        activity?.let {
            EditCardActivity.start(it, -1, cardPhoto, foundFields)
        }
    }

    override fun applyCameraConfig(cameraConfig: CameraConfig) {
        mCameraView?.setCameraConfig(cameraConfig)
        // The flash button icon is refreshed from the same config the camera receives, so the icon
        // matches the applied mode.
        updateFlashIcon(cameraConfig.flashMode)
        presenter?.isAutoCaptureEnabled()
    }

    override fun showGalleryPicker() {
        showGalleryDialog()
    }

    override fun enableCapture() {
        mCameraView?.cancelAutoCaptureAndCapture()
    }

    override fun hideCaptureButton() {
        mCaptureButton.disable()
    }

    override fun showCaptureButton() {
        mCaptureButton.enable()
    }

    override fun openQrScanner() {
        scanQrCode()
    }

    override fun onScanStarted() {
        // Camera callbacks may arrive off the UI thread, so the view reset is moved onto it.
        activity?.runOnUiThread {
            mCameraView?.resetCapture()
            // Calls onFinished directly so the reset camera view is invalidated and redrawn.
            onFinished()
        }
    }

    override fun onProgress(progress: Float) {
    }

    override fun onHint(scanHint: ScanHint) {
    }

    override fun onFinished() {
        mCameraView?.invalidate()
    }

    override fun onResult(message: String) {
    }

    override fun onImageCaptured(bitmap: Bitmap) {
        // The pixel dimensions become an OpenCV Size with width first, so a 1920×1080 bitmap is
        // sent as Size(1920.0, 1080.0) together with its JPEG bytes.
        presenter?.onImageCapture(bitmap.toJpegBytes(), Size(bitmap.width.toDouble(), bitmap.height.toDouble()))
    }

    override fun onSingleImageSelected(uri: Uri?, tag: String?) {
        // A null URI is dropped without informing the presenter, and the tag is not used.
        uri?.let { presenter?.onPickedFromGallery(it.toString()) }
    }

    override fun onMultiImageSelected(uriList: MutableList<Uri>?, tag: String?) {

    }
}
