/*
 * OpenCV helpers for finding a page in a camera frame and for adjusting pixel values.
 * PageCornerDetector shrinks a frame and traces its edges. findDocumentQuad then keeps large
 * contours, approximates them as polygons and returns the first four-cornered one with near-square
 * corners, or a centred fallback box. The remaining functions rotate a Mat in place, turn it into
 * a Bitmap, or rewrite its pixels through HSV channel scaling or 256-entry lookup tables. Those
 * adjusters mutate the Mat passed in.
 */
package com.gardevia.documentdetection.imaging

import android.graphics.Bitmap
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.RotateAngle
import com.gardevia.documentdetection.scan.messages.CaptureListener
import com.gardevia.documentdetection.scan.messages.ScanHint
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.abs
import kotlin.math.pow

/**
 * Cap on the longer side of the image that edge detection works on; smaller frames are never
 * enlarged.
 */
private var maxDimension = 512

object PageCornerDetector {

    /**
     * Finds the page quad in an RGBA (or BGRA) [mat]: the image is shrunk so its longer side is at
     * most [maxDimension], its edges are traced, and [findDocumentQuad] picks the quad. The result
     * is in the coordinates of [size] (the mat's own size when null). [listener] is told whether
     * a page was seen.
     */
    fun detectDocument(mat: Mat, size: Size?, listener: CaptureListener?, fallback: Boolean): DetectedRectangle? {
        // A 2048x1536 frame gives ratio min(1, 512/2048) = 0.25 and a 512x384 working image; a
        // 400x300 frame keeps ratio 1.
        val ratio = Math.min(1.0, maxDimension.toDouble() / Math.max(mat.width(), mat.height()))
        val edges = Mat()
        Imgproc.resize(mat, edges, Size(mat.width() * ratio, mat.height() * ratio))
        Imgproc.cvtColor(edges, edges, if (edges.channels() == 4) Imgproc.COLOR_RGBA2GRAY else Imgproc.COLOR_RGB2GRAY)
        Imgproc.GaussianBlur(edges, edges, Size(5.0, 5.0), 0.0)
        // Gradients above 200 start an edge and those above 75 extend one, so weak lines survive
        // only when joined to strong ones.
        Imgproc.Canny(edges, edges, 75.0, 200.0)
        // Thickening edges with a 3x3 kernel closes small gaps, so the page border can form one
        // closed contour.
        Imgproc.dilate(edges, edges, Mat.ones(3, 3, CvType.CV_8UC1))
        try {
            // Quad coordinates are divided by this factor to get back to the requested size.
            val factor = edges.width() / (size?.width ?: mat.width().toDouble())
            val quad = findDocumentQuad(edges, edges.size(), fallback)?.scale(factor.toFloat())
            listener?.onHint(if (quad == null) ScanHint.FIND_RECT else ScanHint.NO_MESSAGE)
            return quad
        } finally {
            // Frees the working image's native buffer whether detection returns or throws; the
            // caller keeps ownership of mat.
            edges.release()
        }
    }
}

/**
 * Works in the coordinates of mat, so a quad or fallback box from here is in the shrunk image's
 * pixels until the caller scales it.
 */
fun findDocumentQuad(
    mat: Mat,
    originalMatSize: Size,
    fallback: Boolean
): DetectedRectangle? {
    // Contours of two passes over the same image are concatenated
    val contours = (0..1).map { findContours(mat) }.reduce { allContours, passContours ->
        allContours.addAll(passContours)
        allContours
    }

    // For 512x384 the area must exceed 196608 / 20 = 9830.4 square pixels; sorting largest first
    // lets the biggest page-like shape win.
    val candidateContourCurves = contours
        .filter { contour ->
            Imgproc.contourArea(contour) > (originalMatSize.width * originalMatSize.height) / 20
        }
        .sortedByDescending { contour ->
            Imgproc.contourArea(
                contour
            )
        }
        .map(::toMatOfPoint2f)

    // A perimeter of 1600 gives epsilon 32, so bumps under 32 pixels are smoothed away; only
    // results with exactly four vertices are kept.
    val quadrilateralApproximations = candidateContourCurves
        .map { curve ->
            curve to Imgproc.arcLength(
                curve,
                true
            )
        }
        .map { (curve, perimeter) ->
            approximatePolygon(
                curve,
                perimeter * 0.02,
                true
            )
        }
        .filter { approximatedCurve -> approximatedCurve.toList().size == 4 }

    val maxCornerCosines = quadrilateralApproximations
        .map(::getMaxCornerCosine)

    // 0.4 is the cosine of about 66 degrees. When no quad passes, the result is a box over 90% of
    // mat if fallback is set, otherwise null.
    return quadrilateralApproximations
        .zip(maxCornerCosines)
        .filter { (_, cos) -> cos < .4 }
        .map { (result, _) -> orderCornersClockwise(result) }
        .firstOrNull() ?: if (fallback) getCenteredQuad(mat, 0.9f) else null
}

/**
 * A 512x384 mat with coefficient 0.9 gives a 460x345 box offset by (26, 19) and ending at (486,
 * 364); corners are passed clockwise from top-left.
 */
fun getCenteredQuad(mat: Mat,  coefficient: Float): DetectedRectangle {
    val rectWidth = (mat.width() * coefficient).toInt()
    val rectHeight = (mat.height() * coefficient).toInt()
    val rectOffsetX = ((mat.width() - rectWidth) / 2)
    val rectOffsetY = ((mat.height() - rectHeight) / 2)
    val rectEndX = rectWidth+rectOffsetX
    val rectEndY = rectHeight+rectOffsetY

    val topLeft = Pair(rectOffsetX, rectOffsetY)
    val bottomLeft = Pair(rectOffsetX, rectEndY)
    val bottomRight = Pair(rectEndX, rectEndY)
    val topRight = Pair(rectEndX, rectOffsetY)
    return DetectedRectangle(topLeft, topRight, bottomRight, bottomLeft)
}

fun toMatOfPoint2f(contour: MatOfPoint): MatOfPoint2f {
    val result = MatOfPoint2f()
    // arcLength and approxPolyDP are later called on these 32-bit float points instead of the
    // integer contour points.
    contour.convertTo(result, CvType.CV_32F)
    return result
}

fun findContours(image: Mat): ArrayList<MatOfPoint> {
    val contours = ArrayList<MatOfPoint>()
    // RETR_LIST returns every contour with no nesting, the hierarchy Mat is thrown away, and
    // CHAIN_APPROX_SIMPLE keeps only segment end points.
    Imgproc.findContours(image, contours, Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE)
    return contours
}

fun getMaxCornerCosine(curve: MatOfPoint2f): Double {
    val points = curve.toList()
    // Checks the triples (2; 0, 1), (3; 1, 2) and (0; 2, 3) of the four points; abs makes acute
    // and obtuse deviations count alike.
    val cosines = (2..4).map { index ->
        abs(
            cosineAngle(
                points[index % 4],
                pt1 = points[index - 2],
                pt2 = points[index - 1]
            )
        )
    }
    return cosines.maxOrNull() ?: 0.0
}

fun Mat.toBitmap(config: Bitmap.Config = Bitmap.Config.ARGB_8888,): Bitmap {
    // matToBitmap needs a bitmap of the mat's size, hence cols() as width and rows() as height.
    val result = Bitmap.createBitmap(cols(), rows(), config)
    Utils.matToBitmap(this, result)
    return result
}

fun approximatePolygon(
    curve: MatOfPoint2f,
    epsilon: Double,
    closed: Boolean
): MatOfPoint2f {

    val approx = MatOfPoint2f()
    Imgproc.approxPolyDP(curve, approx, epsilon, closed)
    return approx
}

/**
 * Transpose plus a horizontal flip turns the image 90 degrees clockwise, and transpose plus a
 * vertical flip turns it 90 degrees counter-clockwise. Flipping both axes gives 180 degrees. Any
 * other angle leaves the image unchanged, and the same Mat is returned.
 */
fun Mat.rotate(rotateAngle: RotateAngle): Mat {
    when (rotateAngle) {
        RotateAngle.ROTATE_90 -> {
            Core.transpose(this, this)
            Core.flip(this, this, 1)
        }
        RotateAngle.ROTATE_270 -> {
            Core.transpose(this, this)
            Core.flip(this, this, 0)
        }
        RotateAngle.ROTATE_180 -> {
            Core.flip(this, this, -1)
        }
        else -> {}
    }
    return this
}

fun Mat.splitChannels(): ArrayList<Mat> {
    // Returns an empty list instead of throwing when the split fails.
    return try {
        val channels = ArrayList<Mat>()
        Core.split(this, channels)
        channels
    } catch (e: Exception) {
        ArrayList<Mat>()
    }
}
/**
 * Needs a four-channel RGBA image and leaves it as three-channel RGB. The 8-bit multiply
 * saturates, so a saturation of 200 scaled by 1.5 becomes 255.
 */
fun scaleSaturation(image: Mat, value: Double) {
    val scale = Scalar(value, value, value)
/*  cv CHANNEL 0 - ORIGINAL RGB RED
    cv CHANNEL 1 - ORIGINAL RGB GREEN
    cv CHANNEL 2 - ORIGINAL RGB BLUE*/
    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB)  // original RGB alpha stripped
    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGB2HSV)
    // cv CHANNEL 0 - HUE
    // cv CHANNEL 1 - SATURATION
    // cv CHANNEL 2 - VALUE
    val hsvChannels = image.splitChannels()
    val scaledSaturation = Mat()
    Core.multiply(hsvChannels[1], scale, scaledSaturation)
    Core.merge(listOf(hsvChannels[0], scaledSaturation, hsvChannels[2]), image)
    Imgproc.cvtColor(image, image, Imgproc.COLOR_HSV2RGB)
}
/**
 * Same steps as scaleSaturation but scales the brightness channel; with value 0.5, a brightness of
 * 180 becomes 90.
 */
fun scaleValue(image: Mat, value: Double) {
    val scale = Scalar(value, value, value)
    val scaledImage = Mat()
    /*  cv CHANNEL 0 - ORIGINAL RGB RED
        cv CHANNEL 1 - ORIGINAL RGB GREEN
        cv CHANNEL 2 - ORIGINAL RGB BLUE*/
    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGBA2RGB)  // original RGB alpha stripped
    Imgproc.cvtColor(image, image, Imgproc.COLOR_RGB2HSV)
    // cv CHANNEL 0 - HUE
    // cv CHANNEL 1 - SATURATION
    // cv CHANNEL 2 - VALUE
    val hsvChannels = image.splitChannels()
    Core.multiply(hsvChannels[2], scale, scaledImage)
    Core.merge(listOf(hsvChannels[0], hsvChannels[1], scaledImage), image)
    Imgproc.cvtColor(image, image, Imgproc.COLOR_HSV2RGB)
}
fun adjustGamma(image: Mat, gamma: Double) {
    val lut = Mat(1, 256, CvType.CV_8UC1)
    // With gamma 2, entries up to 50 stay unchanged and entry 128 maps to 255 × (128/255)² ≈
    // 64.25, stored as 64.
    val lutArr = ByteArray((lut.total() * lut.channels()).toInt())
    (0 until lut.cols()).forEach { i ->
        lutArr[i] = if (i > 50) {
            // Округление по математическим правилам
            (255 * (i / 255.0).pow(gamma)).toByteRange()
        }
        else i.toByte()
    }
    lut.put(0, 0, lutArr, )

    // The one-channel table is applied to every channel of the 8-bit image, writing the result
    // back into it.
    Core.LUT(image, lut, image, )
}

/**
 * Entries 0 to 127 drop by one and are clamped, so 0 stays 0 and 100 becomes 99. From 128 up the
 * gamma curve applies, so gamma 0.5 maps 200 to about 226.
 */
fun applyGammaCurve(image: Mat, gamma: Double) {
    val lut = Mat(1, 256, CvType.CV_8UC1)
    val lutArr = ByteArray((lut.total() * lut.channels()).toInt())
    (0 until lut.cols()).forEach { i ->
        lutArr[i] = if (i > 127.5) {
            // Округление по математическим правилам
            (255 * (i / 255.0).pow(gamma)).toByteRange()
        }
        else (i - 1.0).toByteRange()
    }
    lut.put(0, 0, lutArr, )

    Core.LUT(image, lut, image, )
}

/**
 * Rounds half up and clamps to 0..255: 64.25 gives 64, 300.4 gives 255 and -1.0 gives 0. Results
 * over 127 become negative bytes with the same bits, which OpenCV reads as unsigned.
 */
private fun Double.toByteRange(): Byte {
    val rounded = Math.round(this).toInt()
    return if (rounded > 255) {
        255.toByte()
    } else {
        if (rounded < 0) {
            0.toByte()
        } else {
            rounded.toByte()
        }
    }
}
