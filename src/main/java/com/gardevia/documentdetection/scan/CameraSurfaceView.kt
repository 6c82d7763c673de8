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
import io.b.j.g
import io.b.n.d
import io.b.n.e
import io.b.n.f
import io.b.n.h
import io.b.n.i
import io.b.n.j
import io.b.n.k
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
    private var cameraView: io.b.p.b_2? = null
    private var scanOverlay: ScanOverlayView? = null
    private var shutterView: View? = null

    private var cameraController: io.b.a_2? = null
    private var scanListener: CaptureListener? = null

    private var autoCaptureTimer: CountDownTimer? = null
    private var countdownSeconds = 0

    private var capturing = false
    private var autoCaptureEnabled = false
    private var detectionEnabled = true

    private var cameraConfig = CameraConfig(false, CameraConfig.FlashMode.AUTO)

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

    fun setCameraConfig(config: CameraConfig) {
        cameraConfig = config
        setFlashMode(cameraConfig.flashMode)
    }

    /**
     * Does nothing until initializeViews has created the camera controller.
     */
    private fun setFlashMode(flashMode: CameraConfig.FlashMode) {
        val camera = cameraController ?: return
        val camFlashMode = when (flashMode) {
            CameraConfig.FlashMode.OFF -> d.a()
            CameraConfig.FlashMode.AUTO -> d.c()
            CameraConfig.FlashMode.ON -> d.b()
        }
        camera.a(io.b.d.c_2(camFlashMode))
    }

    private fun getDefaultConfiguration(): io.b.d.a_2 {
        val defaultImageAnalysisAnalyzer = i.a()

        val frameAnalyzer = i.a()
        val defaultFrameMetadataFilter = h.a()

        val previewResolutionSelectorBuilder =
            j.a(e.d(), e.c(), e.a())
        val captureResolutionSelectorBuilder =
            j.a(d.d(), d.c(), d.e(), d.a())

        val liveViewResolutionStrategyBuilder = f.a(IMAGE_STANDARD_SIZE)

        val capturedImageReceiver = k.a()
        val liveViewResolutionSelector: (io.b.k.a_2) -> Unit = { updateCorners(it) }

        return io.b.d.a_2(
            flashMode = captureResolutionSelectorBuilder,
            focusMode = previewResolutionSelectorBuilder,
            jpegQuality = liveViewResolutionStrategyBuilder,
            frameProcessor = liveViewResolutionSelector,
            previewFpsRange = defaultFrameMetadataFilter,
            sensorSensitivity = capturedImageReceiver,
            pictureResolution = defaultImageAnalysisAnalyzer,
            previewResolution = frameAnalyzer
        )
    }

    /**
     * Runs for every live-view frame on the detection dispatcher; with detection off, no corners,
     * or any failure, the overlay goes back to its idle state and a running auto-capture countdown
     * is cancelled.
     */
    private fun updateCorners(liveViewImage: io.b.k.a_2): Deferred<Unit> = scope.async {
        if (!isDetectionEnabled()) {
            resetScanningState()
            return@async
        }

        try {
            val frame = liveViewImage.a()

            // The buffer is read as single-channel YUV 4:2:0: a full-size luma plane plus half as
            // many chroma bytes, so a 640x480 frame needs 640 rows of 720 bytes (height times
            // 1.5).
            val yuvDecoded = Mat(Size(frame.b.toDouble(), frame.c * 1.5), CvType.CV_8UC1)
            yuvDecoded.put(0, 0, liveViewImage.b())

            // convert the YUV preview frame to a four-channel colour image
            val rgb = Mat(Size(frame.b.toDouble(), frame.c.toDouble()), CvType.CV_8UC4)
            // Converts into a four-channel image of the frame's real width and height; the taller
            // YUV matrix is released straight after to keep per-frame native memory short-lived.
            Imgproc.cvtColor(yuvDecoded, rgb, 93, 4)
            yuvDecoded.release()
            val originalPreviewSize = rgb.size()

            val corners: Array<Point>? = PageCornerDetector.detectDocument(
                rgb,
                Size(frame.b.toDouble(), frame.c.toDouble()),
                scanListener,
                false
            )?.corners
            // Mats hold native memory outside the garbage collector, so each one is released as
            // soon as its pixels are no longer needed; only the size copied earlier survives.
            rgb.release()

            if (corners != null) {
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
            cameraController?.c()?.a()?.a()?.let { imgProxy ->
                capturing = false
                CaptureFeedback.feedback(this@CameraSurfaceView, shutterView)

                scanListener?.onImageCaptured(imgProxy.a.scaleAndRotate())
            }
        } catch (e: Exception) {
            capturing = false
            scanListener?.onResult(e.message.toString())
        }
    }

    private fun startAutoCaptureTimer() {
        // autoCaptureEnabled doubles as the "countdown running" flag, so a second start while one
        // is running, or during a capture, does nothing.
        if (cameraConfig.autoCapture && autoCaptureEnabled.not() && capturing.not()) {
            autoCaptureEnabled = true
            countdownSeconds = 0
            autoCaptureTimer =
                object : CountDownTimer(AUTO_CAPTURE_TIME_MILLIS, AUTO_CAPTURE_INTERVAL_MILLIS) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Progress runs from 0 toward 1; for example, 1500 ms left gives (3000 -
                        // 1500) / 3000 = 0.5.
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

                    override fun onFinish() {
                        setAutoCaptureEnabled(false)
                    }
                }
            autoCaptureTimer?.start()
        }
    }

    /**
     * Posted to the main thread because it is reached from detection worker threads and touches
     * the timer and view.
     */
    private fun resetScanningState() {
        runOnMainThread {
            cancelAutoCaptureTimer()
            scanOverlay?.setActive()
        }
    }

    private fun cancelAutoCaptureTimer() {
        // Only cancels when a countdown is marked running, so calling this repeatedly is harmless.
        if (autoCaptureEnabled) {
            autoCaptureEnabled = false
            autoCaptureTimer?.cancel()
        }
    }

    fun setScanner(scanner: CaptureListener) {
        this.scanListener = scanner
    }

    fun initializeViews() {
        // Views and camera are created once; later calls do nothing, so the configuration is fixed
        // after the first call.
        if (cameraView == null) {
            cameraView = io.b.p.b_2(context)
            scanOverlay = ScanOverlayView(context, this)
            shutterView = View(context)
            cameraController = io.b.a_2(
                context = context,
                view = cameraView!!,
                scaleType = g.CenterCrop,
                lensPosition = io.b.n.g.b(),
                logger = io.b.i.e.a(io.b.i.e.b()),
                cameraErrorCallback = { error -> scanListener?.onResult(error.message.toString()) },
                cameraConfiguration = getDefaultConfiguration()
            )

            addView(cameraView)
            addView(scanOverlay)
            addView(shutterView)
            shutterView?.alpha = 0f

            cameraController?.a()

            // Applied after the controller exists, since setFlashMode returns early without one
            // and an earlier setCameraConfig would have had no effect on the camera.
            setFlashMode(cameraConfig.flashMode)
        }
    }

    fun pause() {
        // A cancelled Job cannot be reused, so resume builds a fresh job and scope before new
        // frames are analysed.
        job.cancel()
        scanOverlay?.setActive(false)
        cameraController?.b()
        capturing = false
    }

    fun resume() {
        job = SupervisorJob()
        scope = CoroutineScope(ThreadPools.detectionDispatcher + job)
        scanOverlay?.setActive(false)
        cameraController?.a()
    }

    fun resetCapture() {
        cancelAutoCaptureTimer()
        capturing = false
    }

    fun cancelAutoCaptureAndCapture() {
        cancelAutoCaptureTimer()
        capture()
    }

    override fun onCapturingImage() {
        startAutoCaptureTimer()
    }

    override fun onRectFound() {
        cancelAutoCaptureTimer()
    }

    fun cancelJobs() {
        job.cancel()
    }

    companion object {
        private const val AUTO_CAPTURE_TIME_MILLIS = 3000L
        private const val AUTO_CAPTURE_INTERVAL_MILLIS = 50L
        private const val IMAGE_STANDARD_SIZE = 100
    }
}
