/*
 * Retrofit interface whose single POST to /zipcard/ returns a Call yielding an UploadResponse.
 */
package com.gardevia.zipcardscan.data.upload.api

import com.gardevia.zipcardscan.data.upload.model.UploadResponse
import retrofit2.Call
import retrofit2.http.POST

interface UploadApi {

    @POST("/zipcard/")
    fun postZipcard(): Call<UploadResponse>

}
