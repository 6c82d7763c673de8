/*
 * Declares the calls that the app-center backend client offers: sending a ping and fetching
 * messages for a device token and app id.
 */
package com.gardevia.appcenter.api

import com.gardevia.appcenter.api.model.AppPingData
import com.gardevia.appcenter.api.model.Message

interface AppCenterApi {
    fun sendPing(pingData: AppPingData)
    fun fetchMessages(deviceToken: String, appId: String): List<Message>
}
