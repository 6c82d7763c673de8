package com.gardevia.appslist.repository

import com.gardevia.appslist.model.AppItem

interface AppsDataSource {

    /**
     * At most one of onSuccess or onError is expected per source, though the repository may call
     * onSuccess twice.
     */
    interface Callback {

        /**
         * Called when apps are loaded successfully.
         * @param apps apps to be shown on the view.
         */
        fun onSuccess(apps: ArrayList<AppItem>)

        /**
         * Called whenever an error occurred.
         * @param message error message.
         */
        fun onError(message: String)
    }

    /**
     * Load apps.
     * @param ignoreApps source messages ignore list.
     */
    fun loadApps(ignoreApps: ArrayList<String>, callback: Callback)

    /**
     * Cache apps locally.
     * @param apps apps to be cached locally.
     */
    fun cacheApps(apps: ArrayList<AppItem>)
}
