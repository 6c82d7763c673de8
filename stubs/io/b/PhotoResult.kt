// Stand-in for Fotoapparat's picture results (io.fotoapparat.result: PhotoResult, PendingResult,
// BitmapPhoto), under the members the callers use: `takePicture().a()` (toBitmap) `.a()` (await)
// `.a` (the bitmap).
package io.b

import android.graphics.Bitmap

class PhotoResult internal constructor(private val bitmap: Bitmap) {
    /** The picture as a bitmap, once taken. */
    fun a(): PendingResult = PendingResult(BitmapPhoto(bitmap))
}

class PendingResult internal constructor(private val photo: BitmapPhoto) {
    /** Waits for the result; the stand-in's picture is ready at once. */
    fun a(): BitmapPhoto = photo
}

/** A picture as the sensor delivers it: [a] is the bitmap. */
class BitmapPhoto internal constructor(val a: Bitmap)
