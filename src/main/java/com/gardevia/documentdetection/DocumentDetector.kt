package com.gardevia.documentdetection

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import com.gardevia.documentdetection.imaging.ImageUtils
import com.gardevia.documentdetection.imaging.OpenCVUtil
import com.gardevia.documentdetection.imaging.denoise
import com.gardevia.documentdetection.imaging.enhanceContrast
import com.gardevia.documentdetection.imaging.enhanceImage
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.DocumentResult
import com.gardevia.documentdetection.result.RotateAngle
import org.opencv.core.Core
import org.opencv.core.Size

/**
 * DocumentDetector is an object containing utility functions for document detection,
 * transformation, and image enhancement. It interacts with the OpenCV library for image manipulation.
 */
object DocumentDetector {

    /**
     * This is applied once, in init. Changing it afterwards has no effect on OpenCV.
     */
    private var threadCount = 6

    /**
     * This runs on the first access to DocumentDetector. Core.setNumThreads is process-wide, so it
     * also affects OpenCV calls made outside this object.
     */
    init {
        Core.setNumThreads(threadCount)
    }

    /**
     * Runs document detection on captured image data.
     */
    suspend fun detect(data: ByteArray, size: Size?, enhance: Boolean): DocumentResult? {
        return OpenCVUtil.onCapturePage(data, size, enhance)
    }

    /**
     * Gets a quadrilateral for the given image size.
     *
     * @param size The size of the image (width and height).
     * @return A DetectedRectangle containing the corners of the quadrilateral.
     */
    fun defaultRectangle(size: Size): DetectedRectangle {
        return OpenCVUtil.getDefaultCorners(size)
    }

    /**
     * Normalizes the contrast of an image.
     *
     * @param bitmap The input bitmap to normalize.
     * @return The normalized bitmap.
     */
    fun detectAuto(bitmap: Bitmap): Bitmap {
        return bitmap.enhanceContrast()
    }

    /**
     * Sharpens an image.
     *
     * @param bitmap The input bitmap to sharpen.
     * @return The sharpened bitmap.
     */
    fun toGrayscale(bitmap: Bitmap): Bitmap {
        // This calls denoise; no other filter is applied.
        return bitmap.denoise()
    }

    /**
     * Applies thresholding to an image.
     *
     * @param bitmap The input bitmap to threshold.
     * @return The thresholded bitmap.
     */
    fun toWhiteboard(bitmap: Bitmap): Bitmap {
        // This calls enhanceImage; no other step is applied.
        return bitmap.enhanceImage()
    }

    /**
     * Crops a bitmap to the given rectangle and rotates it by the specified angle.
     *
     * @param bitmap The input bitmap.
     * @param rectangle The DetectedRectangle defining the cropping area.
     * @param rotationAngle The rotation angle (ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270).
     * @return The cropped and rotated bitmap or null if an error occurs.
     */
    fun cropImage(bitmap: Bitmap, rectangle: DetectedRectangle, rotationAngle: RotateAngle): Bitmap? {
        // Any exception from cropping is logged and turned into null, so callers must handle a
        // null bitmap.
        return try {
            ImageUtils.cropImage(bitmap, rectangle, rotationAngle)
        } catch (e: Exception) {
            Log.e("ololo", e.message, e)
            null
        }
    }

    /**
     * Crops a bitmap to the given rect, or returns null if an error occurs.
     */
    fun crop(bitmap: Bitmap, rect: Rect) : Bitmap? {
        // Unlike cropImage, a failure here is not logged, only returned as null.
        return try {
            ImageUtils.cropRect(bitmap, rect)
        } catch (e: Exception) {
            null
        }
    }
}
