/*
 * Kotlin extension shortcuts over BitmapBlur, plus JPEG compression into a byte array.
 */
package com.gardevia.common

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Fits the bitmap inside a maxSize square, keeping its aspect ratio.
 */
fun Bitmap.scaleBitmap(maxSize: Int): Bitmap {
    return BitmapBlur.scaleToFit(this, maxSize, maxSize)
}

/**
 * Returns null if compression throws; the exception goes to logException.
 */
fun Bitmap.compressToBytes(quality: Int = 100, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): ByteArray? {
    return try {
        val outputStream = ByteArrayOutputStream()
        this.compress(format, quality, outputStream)
        outputStream.toByteArray()
    }
    catch (e: Exception) {
        logException(e)
        null
    }
}

fun Bitmap.blurBitmap(context: Context, scale: Float = 0.05f): Bitmap {
    return BitmapBlur.blur(this, context, scale)
}
