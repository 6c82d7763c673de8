/*
 * Sets the contract for saving a processed image as a temporary file. Each method returns the
 * saved relative path on success or a Failure.
 */
package com.gardevia.zipcardscan.tempphoto

import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.model.ProcessResult

interface TempPhotoUseCase {
    suspend fun saveCameraImage(processResult: ProcessResult): Result<String>
    suspend fun saveEditImage(processResult: ProcessResult): Result<String>
}
