/*
 * Holds the shared card image's URL, which may be null, and its filter name.
 */
package com.gardevia.zipcardscan.presentation.qrshare.card

import com.google.gson.annotations.SerializedName

data class ShareImage(
    @SerializedName("url") val url: String?,
    @SerializedName("filter") val filter: String
) {
}
