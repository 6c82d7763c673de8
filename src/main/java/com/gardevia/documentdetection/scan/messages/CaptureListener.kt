package com.gardevia.documentdetection.scan.messages

import android.graphics.Bitmap

/**
 * Callbacks for a single scan session, from onScanStarted to onFinished.
 */
interface CaptureListener {

    fun onScanStarted()

    /**
     * The range of progress is set by the caller.
     */
    fun onProgress(progress: Float)

    fun onImageCaptured(bitmap: Bitmap)

    fun onHint(hint: ScanHint)

    fun onResult(result: String)

    fun onFinished()
}
