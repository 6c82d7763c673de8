/*
 * Combines a local and a remote AppsDataSource behind one shared instance that keeps the last
 * loaded list in memory. A non-empty in-memory list is returned directly; otherwise both sources
 * are asked, and remote results are written back through cacheApps.
 */
package com.gardevia.appslist.repository

import com.gardevia.appslist.model.AppItem

/**
 * Repository returns all apps
 */
class AppsRepository(
        private val mLocalDataSource: AppsDataSource,
        private val mRemoteDataSource: AppsDataSource)
    : AppsDataSource {

    companion object {

        private var instance: AppsDataSource? = null

        /**
         * Only the first call's sources are used; later calls return that same instance whatever
         * arguments they pass.
         */
        fun getInstance(local: AppsDataSource, remote: AppsDataSource): AppsDataSource {
            if (instance == null) {
                instance = AppsRepository(local, remote)
            }
            return instance!!
        }
    }

    private var cachedApps = ArrayList<AppItem>()

    override fun loadApps(ignoreApps: ArrayList<String>, callback: AppsDataSource.Callback) {
        when {
            // A cache hit returns the stored list without applying ignoreApps again.
            cachedApps.size > 0 -> callback.onSuccess(cachedApps)
            else -> {
                mLocalDataSource.loadApps(ignoreApps, object : AppsDataSource.Callback {
                    override fun onSuccess(apps: ArrayList<AppItem>) {
                        cachedApps = apps
                        callback.onSuccess(apps)
                    }

                    override fun onError(message: String) {}
                })

                // callback.onSuccess can run once for each source, so callers may receive two
                // lists.
                mRemoteDataSource.loadApps(ignoreApps, object : AppsDataSource.Callback {
                    override fun onSuccess(apps: ArrayList<AppItem>) {
                        cacheApps(apps)
                        cachedApps = apps
                        callback.onSuccess(apps)
                    }

                    override fun onError(message: String) {
                        // Remote errors reach the caller only while no list has been loaded.
                        if (cachedApps.size == 0) {
                            callback.onError(message)
                        }
                    }
                })
            }
        }
    }

    override fun cacheApps(apps: ArrayList<AppItem>) {
        mLocalDataSource.cacheApps(apps)
    }
}
