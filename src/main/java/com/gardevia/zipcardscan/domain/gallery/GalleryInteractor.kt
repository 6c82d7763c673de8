/*
 * Loads the image at a path as compressed bytes on the IO context and wraps the outcome in a
 * Result.
 */
package com.gardevia.zipcardscan.domain.gallery

import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.result.Result
import com.gardevia.common.Logger
import com.gardevia.media.ImageStore
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

internal class GalleryInteractor(
    private val mImageStore: ImageStore,
    private val io: CoroutineContext = CoroutineDispatchers.ioDispatcher
) : GalleryUseCase {

    override suspend fun imageFetch(path: String): Result<ByteArray> = withContext(io) {
        val imageBytes = mImageStore.compressImage(path)

        if (imageBytes != null) {
            // Integer division logs whole kilobytes, so 1500 bytes shows as 1 kb.
            Logger.log("Image size is ${imageBytes.size / 1024} kb")
            Result.Success(imageBytes)
        } else {
            Result.Failure(Exception("Gallery fetch fail"))
        }
    }

}
