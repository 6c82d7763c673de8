/*
 * Turns captured image bytes into a DocumentResult on the processing thread. It decodes a sampled
 * bitmap, optionally resizes it, converts it to a Mat and detects the page quad. The quad is then
 * paired with the bitmap re-encoded as JPEG. Any exception is logged and yields null.
 */
package com.gardevia.documentdetection.imaging

import android.graphics.Bitmap
import android.util.Log
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.imaging.ImageUtils.decodeSampledBitmap
import com.gardevia.documentdetection.result.DocumentResult
import kotlinx.coroutines.withContext
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size

object OpenCVUtil {

    private val TAG: String = OpenCVUtil::class.java.name
    /**
     * Fixed box from 14% to 84% of the width and 13% to 83% of the height; a 1000x800 size gives x
     * 140 to 840 and y 104 to 664.
     */
    fun getDefaultCorners(size: Size): DetectedRectangle {
        val defaultXLeft = size.width * 0.14f
        val defaultXRight = size.width * 0.84f
        val defaultYTop = size.height * 0.13f
        val defaultYBottom = size.height * 0.83f
        return DetectedRectangle.DocumentQuadFactory.fromPoints(
            Point(defaultXLeft, defaultYTop),
            Point(defaultXRight, defaultYTop),
            Point(defaultXLeft, defaultYBottom),
            Point(defaultXRight, defaultYBottom)
        )
    }

    /**
     * Stretches to exactly the given size, ignoring aspect ratio; null returns the bitmap
     * unchanged.
     */
    private fun scaleBitmap(bitmap: Bitmap, maxDimension: Size?) = maxDimension?.let {
        Bitmap.createScaledBitmap(
            bitmap,
            it.width.toInt(),
            it.height.toInt(),
            true
        )
    } ?: bitmap

    suspend fun onCapturePage(
            bytes: ByteArray,
            maxDimension: Size?,
            fallback: Boolean
    ): DocumentResult? = withContext(ThreadPools.processingDispatcher) {

        try {
            val bitmap = scaleBitmap(
                    decodeSampledBitmap(bytes),
                    maxDimension
            )
            // Mat preparation
            val mat = Mat(bitmap.height, bitmap.width, CvType.CV_8UC1)
            // Convert bitmap to Mat
            // From the OpenCV docs:
            // The method requires a Mat of same size and the same type as the converting bitmap for ARGB_8888 and
            // CV_8UC4, CV_16UC4 for ARGB_4444 and RGB_565, CV_8UC1 for ALPHA_8
            try {
                // bitmapToMat fills the mat as four-channel RGBA, so detection takes the
                // RGBA-to-gray branch.
                Utils.bitmapToMat(bitmap, mat)
                // Passing maxDimension as the size keeps the quad in the scaled bitmap's
                // coordinates.
                val documentQuad = PageCornerDetector.detectDocument(mat, maxDimension, null, fallback = fallback)

                DocumentResult(bitmap.toJpegBytes(100), documentQuad)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                null
            } finally {
                mat.release()
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            null
        }
    }
}
