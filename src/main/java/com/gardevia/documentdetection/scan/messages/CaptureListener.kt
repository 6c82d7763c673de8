package com.gardevia.documentdetection.scan.messages

import android.graphics.Bitmap

/**
 * Callbacks for a single scan session, from onStart to onFinished.
 */
interface CaptureListener {

    fun onStart()

    /**
     * The range of progress is set by the caller.
     */
    fun onProgress(progress: Float)

    fun onImageCaptured(bitmap: Bitmap)

    fun onHint(hint: ScanHint)

    fun onResult(result: String)

    fun onFinished()
}
