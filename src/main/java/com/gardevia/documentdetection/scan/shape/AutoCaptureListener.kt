package com.gardevia.documentdetection.scan.shape

/**
 * Notified about the state of the shape computed from the detected points.
 */
interface AutoCaptureListener {
    /** Called when the detected shape is too small to capture. */
    fun onShapeTooSmall()
    /** Called when the detected shape is large enough to capture. */
    fun onCapturingImage()
}
