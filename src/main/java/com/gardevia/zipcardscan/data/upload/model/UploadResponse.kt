/*
 * Holds the server's upload response, which Gson fills from the result, url and upload_url fields.
 * Equality is by value over all three fields.
 */
package com.gardevia.zipcardscan.data.upload.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadResponse {

    @Expose
    @SerializedName("result")
    private var result: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null
        private set

    @Expose
    @SerializedName("upload_url")
    var uploadUrl: String? = null
        private set

    override fun toString(): String {
        // A null field prints as the word null, so an empty response prints as "null null null".
        return "$result $url $uploadUrl"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadResponse) return false

        if (result != other.result) return false
        if (url != other.url) return false
        if (uploadUrl != other.uploadUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // The three nullable fields are combined with the usual multiplier of 31, and a null
        // counts as 0. Objects that are equal under equals therefore share a hash.
        var result1 = result?.hashCode() ?: 0
        result1 = 31 * result1 + (url?.hashCode() ?: 0)
        result1 = 31 * result1 + (uploadUrl?.hashCode() ?: 0)
        return result1
    }


}
