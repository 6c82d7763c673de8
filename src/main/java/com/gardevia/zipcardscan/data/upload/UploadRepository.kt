/*
 * Declares a two-step upload: requestUpload suspends until the server responds, and upload sends
 * raw bytes to a URL and reports through UploadCallback.
 */
package com.gardevia.zipcardscan.data.upload

import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.data.upload.model.UploadResponse

interface UploadRepository {
    interface UploadCallback {
        fun onSuccess()
        fun onFailure()
    }

    suspend fun requestUpload(): Result<UploadResponse>
    fun upload(url: String, data: ByteArray, callback: UploadCallback)
}
