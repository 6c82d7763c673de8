/*
 * PingService that forwards each ping unchanged to the AppCenterApi it was given.
 */
package com.gardevia.appcenter.provider.ping

import com.gardevia.appcenter.api.AppCenterApi
import com.gardevia.appcenter.api.model.AppPingData

class PingRepository(private val mAppCenter: AppCenterApi) : PingService {

    override fun sendPing(pingData: AppPingData) {
        mAppCenter.sendPing(pingData)
    }

}
