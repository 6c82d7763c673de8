// Stand-in for Fotoapparat's picture results (io.fotoapparat.result: PhotoResult, PendingResult,
// BitmapPhoto), with the members the callers use: `takePicture().toBitmap().await().bitmap`.
package io.fotoapparat.result

import android.graphics.Bitmap

class PhotoResult internal constructor(private val bitmap: Bitmap) {
    /** The picture as a bitmap, once taken. */
    fun toBitmap(): PendingResult = PendingResult(BitmapPhoto(bitmap))
}

class PendingResult internal constructor(private val photo: BitmapPhoto) {
    /** Waits for the result; the stand-in's picture is ready at once. */
    fun await(): BitmapPhoto = photo
}

/** A picture as the sensor delivers it. */
class BitmapPhoto internal constructor(val bitmap: Bitmap)
