/*
 * Loads card pages as bitmaps through Glide and caches processed versions in an AssetFileStore.
 * loadEnhancedPage first looks for a cached filtered page. When it is absent, it loads the source
 * image with loadPageBitmap, crops it with DocumentDetector, stores the crop, applies the photo's
 * filter, stores that result and hands it to the caller with the page index. Every cache location
 * is built from the photo's path key plus its rectangle and rotation, and for filtered pages also
 * its filter, so changing any of these yields a different file.
 */
package com.gardevia.zipcardscan.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gardevia.common.Logger
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.common.io.AssetFileStore
import com.gardevia.documentdetection.DocumentDetector
import com.gardevia.documentdetection.imaging.toJpegBytes
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.util.cropPath
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Takes the file name without directory or extension, so "scans/abc.jpg" gives "abc", then passes
 * it through cropPath; the result names this photo's cache directory.
 */
fun getPhotoKey(photo: CardPhoto): String {
    return photo.path.substringAfterLast("/").substringBeforeLast(".").cropPath()
}

/**
 * The cropped but unfiltered page sits directly under the key directory as
 * "<key>/<rectangle><ROTATION>.jpg", using the rectangle's string form and the rotation enum name.
 */
fun getEnhancedFilePath(photo: CardPhoto): String {
    return "${getPhotoKey(photo)}/${photo.rectangle}${photo.rotation.name}.jpg"
}

/**
 * Checks the cropped page, whereas isMissingFromCache checks the filtered one.
 */
fun isNotCached(context: Context, photo: CardPhoto) =
        !AssetFileStore.getFileStore(context.applicationContext)
                .exists(getEnhancedFilePath(photo))

fun Context.loadEnhancedPage(
        photo: CardPhoto,
        pageIndex: Int,
        onLoaded: (Bitmap?, Int) -> Unit
) {
    // Keyed on the filtered page, so a cached crop alone still sends the call down the full load,
    // crop and filter path.
    if (isMissingFromCache(this, photo)) {
        loadPageBitmap(photo) { bitmap ->
            if (bitmap != null) {
                // Crop the detected document, then cache both the cropped and the filtered page
                GlobalScope.async(CoroutineDispatchers.networkDispatcher) {
                    // The coroutine resumes only after detection and both writes finish; if
                    // detection returns null, onLoaded is never called, and if a step throws, it
                    // gets no bitmap.
                    suspendCoroutine<Unit> { continuation ->
                        try {
                            DocumentDetector.cropImage(bitmap, photo.rectangle, photo.rotation)
                                    ?.let { croppedBmp ->
                                        writeIfMissing(this@loadEnhancedPage, photo, croppedBmp)
                                        // applyFilter may return null; then nothing is written and
                                        // onLoaded receives null.
                                        val filteredBmp = croppedBmp.applyFilter(photo.filter)
                                        filteredBmp?.let { writeBitmap(this@loadEnhancedPage, photo, it) }
                                        // Runs on a networkDispatcher thread, so the callback is
                                        // not posted back to the caller's thread.
                                        onLoaded(filteredBmp, pageIndex)
                                    }
                        } catch (e: Exception) {
                            Logger.log(e.message, e)
                            onLoaded(null, pageIndex)
                        }
                        continuation.resume(Unit)
                    }
                }
            }
        }
    } else {
        // copy() leaves the caller's photo untouched while pointing the load at the cached
        // filtered file.
        val filteredPhoto = photo.copy().apply { path = getPageFilePath(photo) }
        loadPageBitmap(filteredPhoto) {
            onLoaded(it, pageIndex)
        }
    }
}

/**
 * Filtered pages get one subdirectory per filter, "<key>/<filter>".
 */
private fun getPhotoDir(photo: CardPhoto): String {
    return "${getPhotoKey(photo)}/${photo.filter}"
}

private fun writeIfMissing(context: Context, photo: CardPhoto, bitmap: Bitmap) {
    // Skips the write when the crop for this rectangle and rotation already exists.
    if (isNotCached(context, photo)) {
        AssetFileStore.getFileStore(context.applicationContext).apply {
            // Deletes what the store holds under the photo key before writing the new crop.
            deleteFile(getPhotoKey(photo), true)
            writeFile(bitmap.toJpegBytes(), getEnhancedFilePath(photo))
        }
    }
}

fun getPageFilePath(photo: CardPhoto): String {
    return "${getPhotoDir(photo)}/${photo.rectangle}${photo.rotation.name}.jpg"
}

private fun isMissingFromCache(context: Context, photo: CardPhoto) =
        !AssetFileStore.getFileStore(context.applicationContext).exists(getPageFilePath(photo))

private fun writeBitmap(context: Context, photo: CardPhoto, bitmap: Bitmap) {
    AssetFileStore.getFileStore(context.applicationContext).apply {
        // Removes the entry for this filter's directory before writing the current page into it.
        deleteFile(getPhotoDir(photo))
        writeFile(bitmap.toJpegBytes(), getPageFilePath(photo))
    }
}

/**
 * Decodes a file under filesDir into a Bitmap through Glide; submit() starts the request without a
 * view target, and the listener delivers the result.
 */
fun Context.loadPageBitmap(
        photo: CardPhoto,
        onLoaded: (Bitmap?) -> Unit
) {
    val uri = Uri.fromFile(File(filesDir, photo.path))
    // With an empty path no request is made and onLoaded is never invoked.
    if (photo.path.isNotEmpty()) {
        GlideApp.with(this)
                .asBitmap()
                .load(uri)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        onLoaded(resource)
                        // Returning false lets Glide finish its normal handling of the resource
                        // after the callback.
                        return false
                    }

                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // A failure is only logged; onLoaded is not called, so callers receive no
                        // null for a failed load.
                        Logger.log(e?.message, e)
                        return false
                    }
                })
                .submit()
    }
}

/**
 * Wraps the view in a WeakReference before delegating to ImageLoader, so the reference held for
 * the load does not keep the view reachable.
 */
fun ImageView.loadInto(
        photo: CardPhoto,
        size: Int = 100,
        reference: WeakReference<(() -> Unit)>? = null
) = ImageLoader.loadPhoto(WeakReference(this), photo, reference)
