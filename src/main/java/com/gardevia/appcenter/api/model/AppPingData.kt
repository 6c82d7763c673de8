/*
 * Holds the fields of a ping and serializes them with Gson into a JSONObject, using the snake_case
 * names from SerializedName.
 */
package com.gardevia.appcenter.api.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class AppPingData(
    @SerializedName("app_id")
    private val appId: String,
    @SerializedName("firebase_token")
    private val firebaseToken: String,
    @SerializedName("device_token")
    private val deviceId: String
) {
    /**
     * Gson reads fields by reflection, so the private vals are still written. The JSON string is
     * then parsed into an org.json object for Volley.
     */
    fun toJson(): JSONObject {
        val gson = Gson()
        return JSONObject(gson.toJson(this))
    }
}
