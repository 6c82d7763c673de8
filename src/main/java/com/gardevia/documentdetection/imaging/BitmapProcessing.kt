package com.gardevia.documentdetection.imaging

import android.graphics.Bitmap
import com.gardevia.common.compressToBytes
import com.gardevia.documentdetection.result.RotateAngle
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * JPEG bytes of the bitmap; throws when the bitmap cannot be compressed.
 */
fun Bitmap.toJpegBytes(quality: Int = 100): ByteArray = compressToBytes(quality)!!

/**
 * Turns a camera picture upright (the sensor delivers it a quarter turn anticlockwise, as the
 * preview frames) and bounds its longer side by [maxSize], as gallery imports are.
 */
fun Bitmap.scaleAndRotate(maxSize: Int = 2048, rotateAngle: RotateAngle = RotateAngle.ROTATE_90): Bitmap =
    filtered { image ->
        val ratio = Math.min(1.0, maxSize.toDouble() / Math.max(width, height))
        // The ratio is capped at 1, so small pictures are never enlarged. For example, 4000x3000
        // with maxSize 2048 becomes 2048x1536.
        Imgproc.resize(image, image, Size(width * ratio, height * ratio))
        // The ratio uses the longer side, so rotating before or after resizing gives the same
        // bound.
        image.rotate(rotateAngle)
    }

/**
 * The AUTO filter: livelier colours and darker mid-tones, so print stands out from the card.
 */
fun Bitmap.enhanceContrast(): Bitmap = filtered { image ->
    scaleSaturation(image, 1.2)
    // Gamma above 1 darkens, but adjustGamma leaves inputs 0 to 50 unchanged.
    adjustGamma(image, 1.3)
}

/**
 * The GRAYSCALE filter: drops the colour, and with it the colour noise, then smooths speckles.
 */
fun Bitmap.denoise(): Bitmap = filtered { image ->
    scaleSaturation(image, 0.0)
    // Aperture 3 removes single-pixel specks. The image is 3-channel RGB here, as scaleSaturation
    // leaves it.
    Imgproc.medianBlur(image, image, 3)
}

/**
 * The WHITEBOARD filter: brightens the image and lifts the light half towards white, keeping
 * the dark strokes.
 */
fun Bitmap.enhanceImage(): Bitmap = filtered { image ->
    scaleValue(image, 1.25)
    applyGammaCurve(image, 0.6)
}

/**
 * Runs [block] on an RGBA copy of the bitmap and returns the result as a new bitmap.
 */
private fun Bitmap.filtered(block: (Mat) -> Unit): Bitmap {
    val image = Mat()
    try {
        // bitmapToMat yields RGBA, the layout scaleSaturation and scaleValue expect.
        Utils.bitmapToMat(this, image)
        block(image)
        return image.toBitmap()
    } finally {
        // Released even when block throws. The returned bitmap has its own pixels.
        image.release()
    }
}
