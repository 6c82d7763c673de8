/*
 * Returns the AppCenterApi for a context by indexing AppCenterApiClient.Factory with it.
 */
package com.gardevia.appcenter.provider

import android.content.Context
import com.gardevia.appcenter.api.AppCenterApi
import com.gardevia.appcenter.api.AppCenterApiClient

object AppCenterProvider {
    fun getAppCenter(context: Context): AppCenterApi = AppCenterApiClient.Factory[context]
}
