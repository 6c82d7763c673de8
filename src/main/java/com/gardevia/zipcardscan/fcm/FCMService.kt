/*
 * Handles Firebase Cloud Messaging callbacks and forwards tokens and push payloads to
 * AppCenterManager. Tokens, from onNewToken or from the registerToken request, are sent with
 * sendPing. A data payload that passes validate goes to handlePush with an intent for MainActivity
 * and the notification colour, icon and channel. A payload that fails is only logged. Exceptions
 * are logged and never rethrown.
 */
package com.gardevia.zipcardscan.fcm

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gardevia.appcenter.AppCenterManager
import com.gardevia.common.Logger
import com.gardevia.common.logException
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.presentation.main.MainActivity

class FCMService : FirebaseMessagingService() {

    override fun onNewToken(token: String?) {
        // A null token is not forwarded, but super is still called.
        token?.let { AppCenterManager.sendPing(applicationContext, token) }
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        if (remoteMessage == null) return
        try {
            // A message with an empty data map, such as a notification-only message, is ignored.
            if (remoteMessage.data.isNotEmpty()) {
                Logger.log("Receive message " + remoteMessage.data)
                try {
                    val data: Map<String, String>? = remoteMessage.data
                    if (data != null) {
                        // A rejected payload is logged and dropped, with no notification.
                        if (!AppCenterManager.validate(data)) {
                            logPushJson(data)
                            return
                        }
                        // ACHandleData bundles this intent with the blue colour, the push icon and
                        // channelId.
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        AppCenterManager.handlePush(applicationContext, data,
                                AppCenterManager.ACHandleData(intent, R.color.blue,
                                        R.drawable.ic_push,
                                        channelId))
                    }
                } catch (e: Exception) {
                    Logger.logError("Exception: " + e.message)
                }

            }
        } catch (e: Exception) {
            Logger.log(e.message)
        }

    }

    private fun logPushJson(data: Map<String, Any>) {
        Logger.log("push json: $data")
    }

    /**
     * Initialised when the service is constructed, so it is set before any callback reads it.
     */
    private val channelId = "ZipCardsChannel"

    companion object {

        /**
         * Returns the Task from addOnSuccessListener, or logException's result if the request
         * throws, which is why the type is Any.
         */
        fun registerToken(context: Context): Any {
            return try {
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(result: InstanceIdResult) {
                        // An empty token is skipped.
                        if (result.token.isNotEmpty()) {
                            AppCenterManager.sendPing(context, result.token)
                        }
                    }
                })
            } catch (ex: Exception) {
                logException(ex)
            }
        }
    }
}
