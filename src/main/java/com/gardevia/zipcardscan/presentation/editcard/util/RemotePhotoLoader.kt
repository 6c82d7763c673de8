/*
 * Downloads a card photo from the URL stored in its path, saves it as a temporary image, and
 * reports a copy carrying the saved path through a callback. All the work runs on the network
 * dispatcher. The downloaded bytes are decoded only to size a detected rectangle covering the
 * whole image, which is set on the incoming photo before it is saved.
 */
package com.gardevia.zipcardscan.presentation.editcard.util

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.Log
import com.gardevia.common.logException
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ProcessResult
import com.gardevia.zipcardscan.tempphoto.TempPhotoUseCase
import java.io.BufferedInputStream
import java.net.URL

class RemotePhotoLoader(private val mTempPhotoUseCases: TempPhotoUseCase) : PhotoLoader {

    /**
     * Reads the whole response into memory. Any error returns null instead of throwing, so
     * loadPhoto can report it as a download failure.
     */
    private fun downloadBytes(url: String): ByteArray? {
        return try {
            //Getting connection
            val conn = URL(url).openConnection()
            //Downloading data from connection
            val bytes = BufferedInputStream(conn.getInputStream()).use { it.readBytes() }
            return bytes
        } catch (e: Exception) {
            Log.d("ololo", "Error: $e")
            null
        }
    }

    fun isHttps(cardPhoto: CardPhoto): Boolean {
        // The prefix check is case-sensitive, so a path starting with "HTTPS:" returns false.
        return cardPhoto.path.startsWith("https:")
    }

    fun loadPhoto(cardPhoto: CardPhoto, callback: PhotoLoader.LoadCallback) {
            launch(CoroutineDispatchers.networkDispatcher) {
                try {
                    val bytes = downloadBytes(cardPhoto.path)
                    // A failed download yields null and is reported as a failure.
                    bytes?.let {
                        // If the bytes are not an image, the decoder returns null and reading its
                        // width throws, which the outer catch reports as a failure.
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // The rectangle spans the full image; for example, a 1200×800 download
                        // gives corners 0,0 and 1200,800. It is set on the caller's own cardPhoto
                        // object.
                        cardPhoto.rectangle =
                            DetectedRectangle.fromRect(
                                Rect(
                                    0,
                                    0,
                                    bitmap.width,
                                    bitmap.height
                                )
                            )
                        val result =
                            mTempPhotoUseCases.saveCameraImage(ProcessResult(bytes, cardPhoto))
                        if (result is Result.Success) {

                            // The reported photo is a copy with its path replaced by the saved
                            // location, while the input keeps its remote URL.
                            val newCard = cardPhoto.copy()
                            newCard.path = result.data as String
                            callback.onSuccess(newCard)

                        }

                        if (result is Result.Failure && result.exception != null) {
                            // The save error is wrapped as the cause of a new exception.
                            val e = Exception(result.exception)
                            callback.onFailure(e)
                        }
                    } ?: callback.onFailure(Exception("Download failed: ${cardPhoto.path}"))

                } catch (e: Exception) {
                    // Any exception thrown here, whether from decoding, saving or casting the
                    // saved path, is logged and passed to onFailure.
                    logException(e)
                    callback.onFailure(e)
                }
            }

    }
}
