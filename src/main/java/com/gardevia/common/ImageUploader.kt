/*
 * Posts JPEG bytes to a URL asynchronously through OkHttp and reports the outcome through
 * UploadCallback.
 */
package com.gardevia.common

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

object ImageUploader {

    /**
     * enqueue returns at once. The callback methods run later on an OkHttp worker thread, not the
     * caller's thread, so UI work inside them needs its own thread switch.
     */
    fun upload(client: OkHttpClient, url: String, image: ByteArray, callback: UploadCallback) {
        val req = RequestBody.create(MediaType.parse("image/jpeg"), image)
        client.newCall(Request.Builder()
                .header("Content-type", "image/jpeg")
                .url(url)
                .post(req)
                .build())
                .enqueue(object: Callback {
                    // Network errors, timeouts and cancellation end up here, and each of them
                    // reports onFailure.
                    override fun onFailure(call: Call?, e: IOException?) {
                        log("Fail " + e, e)
                        callback.onFailure()
                    }

                    // Only a success code counts as an upload; the response is closed either way.
                    override fun onResponse(call: Call?, response: Response?) {
                        log("Image upload response code is ${response?.code()}")
                        response?.close()
                        if (response?.isSuccessful == true) callback.onSuccess() else callback.onFailure()
                    }
                })
    }

    /**
     * Exactly one of these is called for each upload.
     */
    interface UploadCallback {
        fun onSuccess()
        fun onFailure()
    }
}
