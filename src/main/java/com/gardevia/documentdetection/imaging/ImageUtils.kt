/*
 * Stateless helpers for camera sizing, unit conversion, bitmap decoding and perspective cropping.
 * Picture and preview sizes are chosen from the camera's supported lists by aspect ratio and
 * height. cropImage and cropRect pass a DetectedRectangle's four corners to perspectiveTransform,
 * which uses OpenCV Mats to warp that quad into an upright image and then rotates it.
 * decodeSampledBitmap reads the image bounds first, then decodes with a power-of-two downsampling
 * factor.
 */
package com.gardevia.documentdetection.imaging

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.util.Log
import android.util.TypedValue
import android.view.Surface
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.RotateAngle
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.utils.Converters

object ImageUtils {

    private val TAG = ImageUtils::class.java.simpleName

    /**
     * Uses an absolute tolerance of 1e-8, so only near-identical values count as equal; the
     * picture-size search uses it to stop early.
     */
    fun floatEquals(first: Float, second: Float) = Math.abs(first - second) < 1e-8

    /**
     * picture size whose aspect ratio is closest to the preview size
     */
    fun getOptimalPictureSize(camera: Camera?, previewSize: Camera.Size): Camera.Size? {
        if (camera == null) {
            return null
        }
        val cameraParams = camera.parameters
        val sizes = cameraParams.supportedPictureSizes
        var optimalSize: Camera.Size? = null
        // This is width over height of the preview. For 1280x720 it is about 1.778, so a 1920x1080
        // picture size gets a diff of 0.
        val previewRatio = previewSize.width.toFloat() / previewSize.height
        var minDiff = Float.MAX_VALUE
        for (size in sizes) {
            val diff = Math.abs(previewRatio - size.width.toFloat() / size.height)
            if (diff < minDiff) {
                optimalSize = size
                minDiff = diff
            }
            // An exact ratio match cannot be beaten, so the search stops there. Otherwise the
            // first size with the smallest difference is kept, because ties do not replace it.
            if (floatEquals(diff, 0f)) {
                break
            }
        }
        return optimalSize
    }

    /**
     * preview size closest in height that keeps the aspect ratio within 0.1,
     * falling back to the closest height only
     */
    fun getOptimalPreviewSize(camera: Camera?, width: Int, height: Int): Camera.Size? {
        if (camera == null) {
            return null
        }
        val cameraParams = camera.parameters
        val sizes = cameraParams.supportedPreviewSizes
        // This is height over width of the request, while each size below is measured as width
        // over height. A portrait 720x1280 request gives about 1.778 and so accepts 1920x1080.
        val targetRatio = height.toDouble() / width
        var optimalSize: Camera.Size? = null
        var minDiff = Double.MAX_VALUE
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue
            }
            if (Math.abs(size.height - height) < minDiff) {
                minDiff = Math.abs(size.height - height).toDouble()
                optimalSize = size
            }
        }
        // No size passed the 0.1 ratio filter, so this pass ignores ratio and keeps the nearest
        // height. It returns null only when the supported list is empty.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    minDiff = Math.abs(size.height - height).toDouble()
                    optimalSize = size
                }
            }
        }
        return optimalSize
    }

    /**
     * camera display orientation in degrees for the current screen rotation
     */
    fun getCameraOrientation(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        // Each screen rotation maps to a fixed display angle; rotation 0, or any unlisted value,
        // gives 90.
        return when (display.rotation) {
            Surface.ROTATION_90 -> 0
            Surface.ROTATION_180 -> 270
            Surface.ROTATION_270 -> 180
            else -> 90
        }
    }

    fun cropImage(image: Bitmap, rectangle: DetectedRectangle, rotationAngle: RotateAngle): Bitmap? {
        // The first four points are used as top-left, top-right, bottom-left and bottom-right, in
        // that order; fewer than four points throws.
        val points = rectangle.toMatOfPoint2f().toArray()
        return perspectiveTransform(image, points[0], points[1], points[2], points[3], rotationAngle)
    }

    fun cropRect(bitmap: Bitmap, rect: Rect): Bitmap? {
        // Any exception from building or warping the crop yields null, and no rotation is applied.
        return try {
            cropImage(bitmap, DetectedRectangle.fromRect(rect), RotateAngle.ROTATE_0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * warps the area between the four corners to an upright rectangle and rotates it
     */
    fun perspectiveTransform(image: Bitmap, topLeft: Point, topRight: Point, bottomLeft: Point,
                             bottomRight: Point, rotationAngle: RotateAngle): Bitmap? {
        var inputMat: Mat? = null
        var outputMat: Mat? = null
        var startM: Mat? = null
        var endM: Mat? = null
        var transform: Mat? = null
        try {
            // The output size comes only from the top and left edges. Top-left (10,20), top-right
            // (310,25) and bottom-left (15,420) give a 300 by 400 result.
            val resultWidth = (topRight.x - topLeft.x).toInt()
            val bottomWidth = (bottomRight.x - bottomLeft.x).toInt()
            val resultHeight = (bottomLeft.y - topLeft.y).toInt()
            val rightHeight = (bottomRight.y - topRight.y).toInt()

            inputMat = Mat(image.width, image.height, CvType.CV_8UC1)
            Utils.bitmapToMat(image, inputMat)
            outputMat = Mat(resultWidth, resultHeight, CvType.CV_8UC1)

            // Source and destination corners are listed in the same order, so each source corner
            // maps to the matching corner of the upright output.
            startM = Converters.vector_Point2f_to_Mat(arrayListOf(topLeft, topRight, bottomLeft, bottomRight))

            val resultTopLeft = Point(0.0, 0.0)
            val resultTopRight = Point(resultWidth.toDouble(), 0.0)
            val resultBottomLeft = Point(0.0, resultHeight.toDouble())
            val resultBottomRight = Point(resultWidth.toDouble(), resultHeight.toDouble())
            endM = Converters.vector_Point2f_to_Mat(arrayListOf(resultTopLeft, resultTopRight, resultBottomLeft, resultBottomRight))

            transform = Imgproc.getPerspectiveTransform(startM, endM)
            Imgproc.warpPerspective(inputMat, outputMat, transform,
                    Size(resultWidth.toDouble(), resultHeight.toDouble()))
            // The return value is computed before the finally block releases the Mats.
            return outputMat.rotate(rotationAngle).toBitmap()
        } catch (e: Exception) {
            Log.e("ololo", e.message, e)
            return null
        } finally {
            inputMat?.release()
            outputMat?.release()
            startM?.release()
            endM?.release()
            transform?.release()
        }
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val resources = context.resources
        // Scales dp by the display density and rounds the result, so 2 dp at density 3.0 gives 6
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics))
    }

    fun decodeSampledBitmap(data: ByteArray, reqWidth: Int = 2048, reqHeight: Int = 2048): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        val height = options.outHeight
        val width = options.outWidth
        // Sampling starts at 1, so an image already within the requested bounds keeps its size.
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles the factor while half the image still meets both bounds at that factor. For
            // 8000x6000 against 2048, the halves are 4000 and 3000: the check passes at 1 and
            // fails at 2, so the image decodes at 4000x3000.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    /**
     * True for exactly four entries, whatever their keys.
     */
    fun isQuadComplete(points: Map<Int, PointF>) = points.size == 4

}
