/*
 * Contract for loading the inbox messages of one device and app pair.
 */
package com.gardevia.appcenter.provider.inbox

import com.gardevia.appcenter.api.model.Message

interface InboxRepository {
    fun getMessages(deviceId: String, appId: String): List<Message>
}
