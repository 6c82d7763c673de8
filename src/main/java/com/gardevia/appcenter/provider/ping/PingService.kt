/*
 * Contract for sending one AppPingData. PingRepository implements it.
 */
package com.gardevia.appcenter.provider.ping

import com.gardevia.appcenter.api.model.AppPingData

interface PingService {

    fun sendPing(pingData: AppPingData)

}
