/*
 * Implements ImageStore on device storage. It copies app-private files into a public Pictures
 * album and hands them to the media scanner. It also turns an image URI into compressed bytes by
 * decoding at a reduced sample size, correcting EXIF rotation and scaling. The companion keeps one
 * lazily created instance holding the Context from the first call. Both public methods log and
 * swallow exceptions, and compressImage then returns null.
 */
package com.gardevia.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.support.media.ExifInterface
import com.gardevia.common.compressToBytes
import com.gardevia.common.logException
import com.gardevia.common.scaleBitmap
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class GalleryImageStore
constructor(private val context: Context): ImageStore {
    private val contentResolver = context.contentResolver

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance : GalleryImageStore? = null

        /**
         * File names lead with milliseconds, seconds, minutes and 12-hour hour, followed by day,
         * month and year.
         */
        private val timestampFormat = SimpleDateFormat("SSSssmmhh-ddMMyyyy")

        /**
         * Creates the instance only on the first call; on later calls the context argument is
         * ignored.
         */
        fun getStore(context: Context): ImageStore {
            return instance ?: GalleryImageStore(context).also {
                instance = it
            }
        }
    }

    private fun getAlbumDirectory(): File {
        val albumDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "ZipCards"
        )
        // The mkdirs result is not checked, so an album that already exists is fine.
        albumDirectory.mkdirs()

        return albumDirectory
    }

    private fun createFileName(): String {
        return "${timestampFormat.format(Date())}.jpg"
    }

    // An existing file is deleted and a missing one is created empty. saveToGallery then
    // overwrites it with copyTo, so both paths end with the copied content.
    private fun ensureFileExists(file: File) {
        try {
            if (file.exists()) {
                file.delete()
            } else {
                file.createNewFile()
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    // Passes null MIME types and a listener that does nothing.
    private fun scanMedia(vararg fileNames: String) {
        MediaScannerConnection.scanFile(
            context,
            fileNames,
            null,
            MediaScannerConnection.OnScanCompletedListener { _, _ -> }
        )
    }


    private fun readExifOrientation(uri: Uri): Int {
        // Read through the content resolver, like the pixels, so file and content URIs both work.
        val exif = contentResolver.openInputStream(uri).use { ExifInterface(it) }
        val orientationAttribute = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )

        // Only the three pure rotation tags map to degrees. Mirrored or transposed tags and a
        // missing tag fall back to 0.
        return when(orientationAttribute) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    // For a non-zero angle, the input is recycled after rotation, so callers must use only the
    // returned bitmap. A zero angle returns the input itself.
    private fun rotateBitmap(bitmap: Bitmap, rotationAmount: Int): Bitmap =
        if (rotationAmount != 0) {
            val matrix = Matrix().apply {
                postRotate(rotationAmount.toFloat())
            }

            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                .also {
                    bitmap.recycle()
                }
        } else {
            bitmap
        }

    private fun decodeSampledBitmap(uri: Uri, maxSize: Int): Bitmap {
        var scale = 1
        var bitmapSize = BitmapFactory.Options().run {
            inJustDecodeBounds = true
            contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, this) }
            Point(outWidth, outHeight)
        }

        // A bounds-only pass reads the size first. The loop then doubles scale while both halved
        // sides stay at least maxSize. For an 8000x6000 image with maxSize 2048, 4000x3000 passes
        // and scale becomes 2, but 2000 fails, so the image is decoded at 4000x3000.
        while (true) {
            if (bitmapSize.x / 2 < maxSize || bitmapSize.y / 2 < maxSize) {
                break
            }

            bitmapSize = bitmapSize.run {
                Point(x / 2, y / 2)
            }

            scale += scale
        }

        val bitmap = BitmapFactory.Options().run {
            inSampleSize = scale

            contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, this) }
        }

        // Passes a fixed 2048 to scaleBitmap, whatever maxSize was given.
        return bitmap.scaleBitmap(2048)
    }

    override fun compressImage(uri: String): ByteArray? {
        return try {
            val parsedUri = Uri.parse(uri)
            // Rotation runs after sampling, so it works on the smaller bitmap.
            val bitmap = decodeSampledBitmap(parsedUri, 2048).run {
                val orientation = readExifOrientation(parsedUri)
                rotateBitmap(this, orientation)
            }
            bitmap.compressToBytes()
        } catch (err: Exception) {
            logException(err)
            null
        }
    }

    override fun saveToGallery(path: String, filename: String) {
        try {
            val file = getAlbumDirectory()
            val newImage = File(file, createFileName())
            // path is resolved relative to the app's private files directory.
            val oldImage = File(context.filesDir, path)
            ensureFileExists(newImage)
            oldImage.copyTo(newImage, true)

            // The copy is named from the current time, and scanning registers it so media queries
            // can find it.
            scanMedia(newImage.path)
        } catch (exception: Exception) {
            logException(exception)
        }
    }
}
