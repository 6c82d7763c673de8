/*
 * Builds repositories on top of the AppCenterApi from AppCenterProvider. Each call creates a new
 * repository object.
 */
package com.gardevia.appcenter.provider

import android.content.Context
import com.gardevia.appcenter.provider.inbox.InboxRepository
import com.gardevia.appcenter.provider.inbox.MockInboxRepository
import com.gardevia.appcenter.provider.ping.PingRepository
import com.gardevia.appcenter.provider.ping.PingService

object RepositoryProvider {

    fun getPingRepository(context: Context): PingService = PingRepository(AppCenterProvider.getAppCenter(context))
    /**
     * The inbox comes from MockInboxRepository, so callers get its fixed sample list.
     */
    fun getInboxRepository(context: Context): InboxRepository = MockInboxRepository(AppCenterProvider.getAppCenter(context))

}
