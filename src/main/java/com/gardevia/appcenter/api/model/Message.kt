/*
 * Describes one message with a title, content and creation date, mapped by Gson from the keys
 * title, content and created_at.
 */
package com.gardevia.appcenter.api.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Message(

    @SerializedName("title")
    val title: String,

    @SerializedName("content")
    val content: String,

    @SerializedName("created_at")
    private val createdAt: Date
)
