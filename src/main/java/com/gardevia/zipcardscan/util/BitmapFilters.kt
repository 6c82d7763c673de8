/*
 * Maps each ImageFilter value to a DocumentDetector transform, and returns the input bitmap
 * unchanged for NONE.
 */
package com.gardevia.zipcardscan.util

import android.graphics.Bitmap
import com.gardevia.documentdetection.DocumentDetector
import com.gardevia.zipcardscan.core.model.ImageFilter

object BitmapFilters {
    /**
     * The when expression must cover every ImageFilter value, so a new value needs a branch here;
     * only the detector branches can yield null.
     */
    fun applyFilter(bitmap: Bitmap, imageFilter: ImageFilter): Bitmap? = when (imageFilter) {
        ImageFilter.NONE -> bitmap
        ImageFilter.AUTO -> DocumentDetector.detectAuto(bitmap)
        ImageFilter.GRAYSCALE -> DocumentDetector.toGrayscale(bitmap)
        ImageFilter.WHITEBOARD -> DocumentDetector.toWhiteboard(bitmap)
    }
}
