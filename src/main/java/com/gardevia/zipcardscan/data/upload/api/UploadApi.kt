package com.gardevia.zipcardscan.data.upload.api

import c.b.o
import c.b_2
import com.gardevia.zipcardscan.data.upload.model.UploadResponse

interface UploadApi {

    /**
     * Posts with an empty body; the response body is parsed into UploadResponse.
     */
    @o(a = "/zipcard/")
    fun postZipcard(): b_2<UploadResponse>

}
