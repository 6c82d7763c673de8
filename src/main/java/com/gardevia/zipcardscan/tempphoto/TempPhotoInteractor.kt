/*
 * Writes processed image bytes to a newly named file under the camera or edit folder and returns
 * its relative path. Both methods do the write on ioContext, which defaults to Dispatchers.IO and
 * can be set through the constructor. A false result from FileStore.writeFile becomes
 * Result.Failure, and on success the caller gets a path such as "camera/<name>". Files in these
 * two folders are removed when clearTempFolders runs.
 */
package com.gardevia.zipcardscan.tempphoto

import com.gardevia.common.io.FileStore
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.core.form.FileNameGenerator
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ProcessResult
import com.gardevia.zipcardscan.core.util.cameraPath
import com.gardevia.zipcardscan.core.util.editPath
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TempPhotoInteractor(
    private val mIoService: FileStore,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : TempPhotoUseCase {

    /**
     * Each save asks FileNameGenerator for a new name.
     */
    private fun tempFileName(): String {
        return FileNameGenerator.createFileName()
    }

    override suspend fun saveCameraImage(processResult: ProcessResult): Result<String> {
        return withContext(ioContext) {
            val cardPhoto = CardPhoto()

            // CardPhoto only holds the path here; the caller receives the path string, not the
            // photo.
            cardPhoto.path = tempFileName().cameraPath()

            if (mIoService.writeFile(processResult.imageData, cardPhoto.path)) {
                Result.Success(cardPhoto.path)
            } else {
                Result.Failure(Exception("Save camera image error"))
            }
        }
    }

    override suspend fun saveEditImage(processResult: ProcessResult): Result<String> {
        return withContext(ioContext) {
            val cardPhoto = CardPhoto()

            // Same flow as saveCameraImage, but the file goes under the edit folder.
            cardPhoto.path = tempFileName().editPath()

            if (mIoService.writeFile(processResult.imageData, cardPhoto.path)) {
                Result.Success(cardPhoto.path)
            } else {
                Result.Failure(Exception("Save camera image error"))
            }
        }
    }
}
