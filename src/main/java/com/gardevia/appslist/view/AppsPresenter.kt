/*
 * Loads app items from the data source once, caches them, and pushes them to whichever view is
 * attached. Attach sets the view and loads, detach clears it, and a click maps a list position to
 * an item id.
 */
package com.gardevia.appslist.view

import com.gardevia.appslist.model.AppItem
import com.gardevia.appslist.contract.AppsContract
import com.gardevia.appslist.repository.AppsDataSource

class AppsPresenter(private var view: AppsContract.View?,
                    private var mRepository: AppsDataSource) : AppsContract.Presenter {

    private var apps: ArrayList<AppItem> = ArrayList()

    override fun attach(view: AppsContract.View, ignoreApps: ArrayList<String>) {
        this.view = view
        loadApps(ignoreApps)
    }

    override fun detach() {
        view = null
    }

    /**
     * A non-empty cache is reused without looking at ignoreApps, so that list only affects a
     * fetch. An empty result leaves the cache empty, so the next load fetches again.
     */
    override fun loadApps(ignoreApps: ArrayList<String>) {
        if (apps.size > 0) {
            showApps()
        } else {
            fetchApps(ignoreApps)
        }
    }

    override fun onAppClicked(position: Int) {
        // Positions outside 0 until size are ignored; with 3 items, position 3 opens nothing.
        if (apps.size > position && position >= 0) {
            view?.openApp(apps[position].id)
        }
    }

    private fun showApps() {
        view?.setApps(apps)
    }

    private fun fetchApps(ignoreApps: ArrayList<String>) {
        view?.setLoading(true)
        mRepository.loadApps(ignoreApps, object : AppsDataSource.Callback {
            override fun onSuccess(appsList: ArrayList<AppItem>) {
                view?.setLoading(false)
                apps = appsList
                showApps()
            }

            override fun onError(message: String) {
                view?.setLoading(false)
                view?.setError(message)
            }
        })
    }
}
