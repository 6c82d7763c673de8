/*
 * Contract for sharing card photos: requestUpload obtains an UploadResponse, and uploadImage sends
 * one named photo and reports success as a Boolean.
 */
package com.gardevia.zipcardscan.domain.imageshare

import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.data.upload.model.UploadResponse

interface ImageShareUseCase {

    suspend fun uploadImage(name: String, photo: CardPhoto): Result<Boolean>

    suspend fun requestUpload(): Result<UploadResponse>
}
