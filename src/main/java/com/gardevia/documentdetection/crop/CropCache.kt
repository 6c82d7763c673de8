package com.gardevia.documentdetection.crop

import com.gardevia.documentdetection.result.DetectedRectangle

/**
 * holds the image path and rectangle loaded into the crop activity,
 * memory should be freed after use
 */
internal object CropCache {

    private var cachedBytes: ByteArray? = null

    private var cachedPath = ""

    fun getCachedRectangle() = cachedRectangle

    private var cachedRectangle: DetectedRectangle? = null

    fun getCachedPath() = cachedPath

    fun put(path: String, rectangle: DetectedRectangle) {
        cachedPath = path
        cachedRectangle = rectangle
    }

    fun clear() {
        cachedPath = ""
        cachedBytes = null
        cachedRectangle = null
    }
}
