/*
 * Hosts a Fotoapparat camera preview, a scan overlay and a shutter view in one FrameLayout, runs
 * page-corner detection on preview frames, and takes a picture on request or after an auto-capture
 * countdown. Each preview frame goes through the frame processor into updateCorners, which
 * converts the NV21 bytes to a four-channel image and detects corners on the detection dispatcher,
 * then pushes any corners to the overlay on the main thread. When no corners are found, the
 * countdown is cancelled and the overlay is reset. The overlay calls back through
 * AutoCaptureListener to start or cancel the countdown, and a countdown that reaches zero calls
 * capture, which reports the bitmap or the error to the CaptureListener. initializeViews must run
 * before a camera exists; pause cancels the coroutine job and resume builds a new one.
 */
package com.gardevia.documentdetection.scan

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.gardevia.documentdetection.imaging.PageCornerDetector
import com.gardevia.documentdetection.imaging.ThreadPools
import com.gardevia.documentdetection.imaging.runOnMainThread
import com.gardevia.documentdetection.imaging.scaleAndRotate
import com.gardevia.documentdetection.scan.config.CameraConfig
import com.gardevia.documentdetection.scan.shape.AutoCaptureListener
import com.gardevia.documentdetection.scan.shape.ScanOverlayView
import com.gardevia.documentdetection.scan.messages.CaptureFeedback
import com.gardevia.documentdetection.scan.messages.CaptureListener
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.autoFlash
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.autoRedEye
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.highestSensorSensitivity
import io.fotoapparat.selector.manualJpegQuality
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.selector.torch
import io.fotoapparat.view.CameraView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class CameraSurfaceView : FrameLayout, AutoCaptureListener {
    private var cameraView: CameraView? = null
    private var scanOverlay: ScanOverlayView? = null
    private var shutterView: View? = null

    private var cameraController: Fotoapparat? = null
    private var scanListener: CaptureListener? = null

    private var autoCaptureTimer: CountDownTimer? = null
    /**
     * Last whole-second value of the remaining countdown, compared on each tick to detect when it
     * rounds down to zero.
     */
    private var countdownSeconds = 0

    private var capturing = false
    /**
     * Acts as the "countdown running" flag: startAutoCaptureTimer sets it and
     * cancelAutoCaptureTimer only cancels the timer while it is set.
     */
    private var autoCaptureEnabled = false
    private var detectionEnabled = true

    private var cameraConfig = CameraConfig(false, CameraConfig.FlashMode.AUTO)

    /**
     * All detection and capture coroutines are children of this job, so cancelling it stops them
     * together.
     */
    private var job: Job = SupervisorJob()
    private var scope = CoroutineScope(ThreadPools.detectionDispatcher + job)

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    fun setAutoCaptureEnabled(enabled: Boolean) {
        autoCaptureEnabled = enabled
    }

    fun isDetectionEnabled(): Boolean {
        return detectionEnabled
    }

    fun setDetectionEnabled(detectionEnabled: Boolean) {
        this.detectionEnabled = detectionEnabled
    }

    fun getCameraConfig(): CameraConfig {
        return cameraConfig
    }

    /**
     * If no camera has been created yet, setFlashMode returns early and initializeViews applies
     * the stored flash mode later.
     */
    fun setCameraConfig(config: CameraConfig) {
        cameraConfig = config
        setFlashMode(cameraConfig.flashMode)
    }

    private fun setFlashMode(flashMode: CameraConfig.FlashMode) {
        val camera = cameraController ?: return
        val camFlashMode = when (flashMode) {
            CameraConfig.FlashMode.OFF -> off()
            CameraConfig.FlashMode.AUTO -> autoFlash()
            CameraConfig.FlashMode.ON -> on()
        }
        camera.updateConfiguration(UpdateConfiguration(camFlashMode))
    }

    /**
     * The flash mode chosen here is replaced right after start by setFlashMode with the configured
     * mode.
     */
    private fun getDefaultConfiguration(): CameraConfiguration {
        return CameraConfiguration(
            flashMode = firstAvailable(autoRedEye(), autoFlash(), torch(), off()),
            focusMode = firstAvailable(continuousFocusPicture(), autoFocus(), fixed()),
            jpegQuality = manualJpegQuality(JPEG_QUALITY),
            frameProcessor = { updateCorners(it) },
            previewFpsRange = highestFps(),
            sensorSensitivity = highestSensorSensitivity(),
            pictureResolution = highestResolution(),
            previewResolution = highestResolution()
        )
    }

    /**
     * Each frame starts its own coroutine in the current scope and returns without waiting, so
     * detection runs off the camera's frame callback.
     */
    private fun updateCorners(frame: Frame): Deferred<Unit> = scope.async {
        if (!isDetectionEnabled()) {
            resetScanningState()
            return@async
        }

        try {
            val size = frame.size

            // NV21 stores a full-size luma plane followed by interleaved chroma at quarter size,
            // giving width by height*1.5 single-byte rows; a 640x480 frame becomes a 640x720 Mat
            // of 460800 bytes.
            val yuvDecoded = Mat(Size(size.width.toDouble(), size.height * 1.5), CvType.CV_8UC1)
            yuvDecoded.put(0, 0, frame.image)

            // convert the YUV preview frame to a four-channel colour image
            val rgb = Mat(Size(size.width.toDouble(), size.height.toDouble()), CvType.CV_8UC4)
            Imgproc.cvtColor(yuvDecoded, rgb, Imgproc.COLOR_YUV2BGR_NV21, 4)
            // Native memory is freed as soon as the source is no longer needed, since this runs
            // for every frame.
            yuvDecoded.release()
            // The size of the converted image is what the overlay receives to map detected corners
            // onto its own coordinates.
            val originalPreviewSize = rgb.size()

            // A null result and a result without corners both fall through to the reset branch.
            val corners: Array<Point>? = PageCornerDetector.detectDocument(
                rgb,
                Size(size.width.toDouble(), size.height.toDouble()),
                scanListener,
                false
            )?.corners
            rgb.release()

            if (corners != null) {
                // The overlay is a view, so it is only touched on the main thread.
                runOnMainThread {
                    scanOverlay?.setCorners(corners, originalPreviewSize)
                }
            } else {
                resetScanningState()
            }
        } catch (ignored: Exception) {
            resetScanningState()
        }
    }

    /**
     * The capturing flag keeps overlapping requests, such as repeated timer ticks, from taking
     * several pictures; it is only set when a camera exists, it is cleared with the error reported
     * when the picture call throws, and it stays set if that returns null until resetCapture or
     * pause clears it.
     */
    private fun capture(): Deferred<Unit> = scope.async(Dispatchers.IO) {
        if (capturing) return@async
        if (cameraController != null) capturing = true

        try {
            // take a picture and wait for its bitmap
            cameraController?.takePicture()?.toBitmap()?.await()?.let { photo ->
                capturing = false
                // Shutter feedback runs before the bitmap is handed to the listener.
                CaptureFeedback.feedback(this@CameraSurfaceView, shutterView)

                scanListener?.onImageCaptured(photo.bitmap.scaleAndRotate())
            }
        } catch (e: Exception) {
            capturing = false
            // When the exception has no message, the listener receives the text "null".
            scanListener?.onResult(e.message.toString())
        }
    }

    private fun startAutoCaptureTimer() {
        // Repeated onCapturingImage calls are ignored while a countdown is already running or a
        // picture is being taken, and nothing starts unless the configuration enables auto
        // capture.
        if (cameraConfig.autoCapture && autoCaptureEnabled.not() && capturing.not()) {
            autoCaptureEnabled = true
            countdownSeconds = 0
            autoCaptureTimer =
                object : CountDownTimer(AUTO_CAPTURE_TIME_MILLIS, AUTO_CAPTURE_INTERVAL_MILLIS) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Progress runs from 0 to 1; with 1500 ms left it is (3000 - 1500) / 3000
                        // = 0.5.
                        scanListener?.onProgress(
                            (AUTO_CAPTURE_TIME_MILLIS - millisUntilFinished).toFloat() / AUTO_CAPTURE_TIME_MILLIS
                        )

                        val curSecs = millisUntilFinished / 1000f
                        // Rounds the remaining time to whole seconds, so with 3000 ms the value
                        // reaches zero once fewer than 500 ms remain; the countdown then stops
                        // and one capture is requested.
                        if (Math.round(curSecs) != countdownSeconds) {
                            countdownSeconds = Math.round(curSecs)
                        }
                        if (countdownSeconds == 0) {
                            cancelAutoCaptureAndCapture()
                        }
                    }

                    // Only reached if the timer was not cancelled first; it clears the flag
                    // without taking a picture.
                    override fun onFinish() {
                        setAutoCaptureEnabled(false)
                    }
                }
            autoCaptureTimer?.start()
        }
    }

    /**
     * Called from detection coroutines, so cancelling the timer and updating the overlay are moved
     * to the main thread.
     */
    private fun resetScanningState() {
        runOnMainThread {
            cancelAutoCaptureTimer()
            scanOverlay?.setActive()
        }
    }

    private fun cancelAutoCaptureTimer() {
        if (autoCaptureEnabled) {
            autoCaptureEnabled = false
            autoCaptureTimer?.cancel()
        }
    }

    fun setScanner(scanner: CaptureListener) {
        this.scanListener = scanner
    }

    fun initializeViews() {
        // Later calls do nothing, so the camera and child views are built once.
        if (cameraView == null) {
            cameraView = CameraView(context)
            scanOverlay = ScanOverlayView(context, this)
            shutterView = View(context)
            cameraController = Fotoapparat(
                context = context,
                view = cameraView!!,
                scaleType = ScaleType.CenterCrop,
                lensPosition = back(),
                logger = loggers(logcat()),
                cameraErrorCallback = { error -> scanListener?.onResult(error.message.toString()) },
                cameraConfiguration = getDefaultConfiguration()
            )

            // Views are stacked in add order: preview at the bottom, overlay above it, and the
            // shutter view on top.
            addView(cameraView)
            addView(scanOverlay)
            addView(shutterView)
            // The shutter view stays invisible until capture feedback uses it.
            shutterView?.alpha = 0f

            cameraController?.start()

            setFlashMode(cameraConfig.flashMode)
        }
    }

    fun pause() {
        // Pending detection and capture coroutines are cancelled, and the scope stays unusable
        // until resume replaces it.
        job.cancel()
        scanOverlay?.setActive(false)
        cameraController?.stop()
        capturing = false
    }

    fun resume() {
        // A cancelled job cannot run new children, so resume needs a fresh job and scope before
        // frames arrive again.
        job = SupervisorJob()
        scope = CoroutineScope(ThreadPools.detectionDispatcher + job)
        scanOverlay?.setActive(false)
        cameraController?.start()
    }

    fun resetCapture() {
        cancelAutoCaptureTimer()
        capturing = false
    }

    /**
     * The timer uses this when the countdown reaches zero, and callers can use it to capture at
     * once.
     */
    fun cancelAutoCaptureAndCapture() {
        cancelAutoCaptureTimer()
        capture()
    }

    /**
     * The overlay reports that a usable shape is held, which starts the countdown.
     */
    override fun onCapturingImage() {
        startAutoCaptureTimer()
    }

    override fun onShapeTooSmall() {
        cancelAutoCaptureTimer()
    }

    /**
     * Unlike pause, the camera keeps running; detection coroutines launched afterwards are
     * cancelled until resume rebuilds the scope.
     */
    fun cancelJobs() {
        job.cancel()
    }

    companion object {
        /**
         * With a 50 ms interval, a 3000 ms countdown gives about sixty progress ticks.
         */
        private const val AUTO_CAPTURE_TIME_MILLIS = 3000L
        private const val AUTO_CAPTURE_INTERVAL_MILLIS = 50L
        private const val JPEG_QUALITY = 100
    }
}
