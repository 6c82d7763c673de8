/*
 * Uploads a card photo's enhanced file through the upload repository and turns the repository's
 * callback API into a suspend call. requestUpload passes straight through to the repository.
 * uploadImage reads the file, starts the upload and suspends until a callback resumes it.
 */
package com.gardevia.zipcardscan.domain.imageshare

import com.gardevia.common.io.FileStore
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.data.upload.UploadRepository
import com.gardevia.zipcardscan.data.upload.model.UploadResponse
import com.gardevia.zipcardscan.util.getEnhancedFilePath
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ImageShareInteractor(
    private val mUploadRepository: UploadRepository,
    private val mIoService: FileStore
) : ImageShareUseCase {
    override suspend fun requestUpload(): Result<UploadResponse> =
        mUploadRepository.requestUpload()

    /**
     * This always returns Success, and the Boolean inside carries the outcome: false for a missing
     * file or a failed upload. Callers must check that value, not just the Result type.
     */
    override suspend fun uploadImage(name: String, photo: CardPhoto): Result<Boolean> =
        Result.Success(suspendCoroutine<Boolean> { continuation ->

            // A missing file counts as a failed upload
            val packedImage =
                mIoService.readFile(getEnhancedFilePath(photo)) ?: return@suspendCoroutine continuation.resume(
                    false
                )

            mUploadRepository.upload(
                name,
                packedImage,
                object : UploadRepository.UploadCallback {
                    // Resuming the same continuation twice throws, so the repository may call
                    // onSuccess or onFailure at most once per upload.
                    override fun onSuccess() = continuation.resume(true)
                    override fun onFailure() = continuation.resume(false)
                }
            )
        })
}
