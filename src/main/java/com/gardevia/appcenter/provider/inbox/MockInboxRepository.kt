/*
 * Inbox implementation that calls fetchMessages on the API but returns five fixed sample messages.
 * All five are stamped with the time of the call.
 */
package com.gardevia.appcenter.provider.inbox

import com.gardevia.appcenter.api.AppCenterApi
import com.gardevia.appcenter.api.model.Message
import java.util.Date

class MockInboxRepository(private val mAppCenter: AppCenterApi) : InboxRepository {
    override fun getMessages(deviceId: String, appId: String): List<Message> {

        // Nothing from this call feeds into the list returned below.
        mAppCenter.fetchMessages(deviceId, appId)

        return listOf(
            Message("Title 1", "Content 1", Date()),
            Message("Title 2", "Content 2", Date()),
            Message("Title 3", "Content 3", Date()),
            Message("Title 4", "Content 4", Date()),
            Message("Title 5", "Content 5", Date())
        )
    }
}
