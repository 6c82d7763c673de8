/*
 * Implements UploadRepository. requestUpload runs the Retrofit POST through ApiClient's
 * awaitResult. upload hands the bytes to ImageUploader and forwards its success or failure to the
 * caller's callback. The companion lazily creates one instance and returns it on later calls.
 */
package com.gardevia.zipcardscan.data.upload.api

import com.gardevia.common.ImageUploader
import com.gardevia.coroutines.result.Result
import com.gardevia.network.call.ApiClient
import com.gardevia.zipcardscan.data.upload.UploadRepository
import com.gardevia.zipcardscan.data.upload.model.UploadResponse
import okhttp3.OkHttpClient

class UploadRepositoryImpl: ApiClient(), UploadRepository {
    /**
     * The Retrofit api is built once for each instance, when the object is constructed.
     */
    private val api = createRetrofit("https://api.example").create(UploadApi::class.java)

    override suspend fun requestUpload(): Result<UploadResponse> {
        return awaitResult(api.postZipcard())
    }

    override fun upload(url: String, data: ByteArray, callback: UploadRepository.UploadCallback) {
        // A new OkHttpClient is built on every upload call, so uploads share no client between
        // them.
        val client = OkHttpClient()
        ImageUploader.upload(client, url, data, object : ImageUploader.UploadCallback {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onFailure() {
                callback.onFailure()
            }
        })
    }

    companion object {
        private var instance: UploadRepository? = null

        fun getInstance(): UploadRepository {
            if (instance == null)
                instance = UploadRepositoryImpl()

            return instance!!
        }
    }
}
