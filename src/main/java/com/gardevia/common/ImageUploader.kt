package com.gardevia.common

import a.aa
import a.ab
import a.ac
import a.e
import a.f
import a.v
import a.x
import java.io.IOException

object ImageUploader {

    /**
     * The callback fires on the client's callback thread, not necessarily the main thread.
     */
    fun upload(client: x, url: String, image: ByteArray, callback: UploadCallback) {
        val req = ab.a(v.a("image/jpeg"), image)
        client.a(aa.a_2()
                .a("Content-type", "image/jpeg")
                .a(url)
                .a(req)
                .a())
                .a(object: f {
                    override fun a(call: e?, e: IOException?) {
                        log("Fail " + e, e)
                        callback.onFailure()
                    }

                    // Any response, including an HTTP error code, is reported as success.
                    override fun a(call: e?, response: ac?) {
                        log("Image upload response code is ${response?.c()}")
                        callback.onSuccess()
                    }
                })
    }

    interface UploadCallback {
        fun onSuccess()
        fun onFailure()
    }
}
