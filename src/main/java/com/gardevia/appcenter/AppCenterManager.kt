/*
 * Connects the host app to the app-center service in two directions. sendPing builds a ping from
 * the package name, a Firebase token and the device's Android ID, and hands it to the ping
 * repository. For incoming pushes, validate delegates the check to PushDataMatcher. handlePush
 * parses the payload together with the app-supplied ACHandleData and shows a notification only
 * when parsing yields data.
 */
package com.gardevia.appcenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.gardevia.appcenter.api.model.AppPingData
import com.gardevia.appcenter.provider.RepositoryProvider
import com.gardevia.appcenter.util.PushDataMatcher
import com.gardevia.appcenter.notification.NotificationData
import com.gardevia.appcenter.notification.NotificationHelper

object AppCenterManager {

    /**
     * Carries what the host app supplies for building a notification: the intent, color, icon
     * value and channel id.
     */
    data class ACHandleData(val intent: Intent, val color: Int, val icon: Int, val channelId: String)

    /**
     * This ID becomes deviceId in AppPingData, which serializes it under device_token.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    // Ping
    fun sendPing(context: Context, firebaseToken: String) {
        val pingService = RepositoryProvider.getPingRepository(context)
        val pingData = AppPingData(
            appId = context.packageName,
            firebaseToken = firebaseToken,
            deviceId = getAndroidId(context),
        )
        pingService.sendPing(pingData)
    }

    // Push
    fun validate(data: Map<String, Any?>) = PushDataMatcher.isAppCenterPush(data)

    /**
     * Returns true only when fromPushData produced data and showNotification was called, and false
     * when the payload did not parse.
     */
    fun handlePush(context: Context, data: Map<String, Any?>, appData: ACHandleData): Boolean {
        val props = NotificationData.fromPushData(data, appData)
        props?.let { NotificationHelper.showNotification(context, it) }
        return props != null
    }
}
