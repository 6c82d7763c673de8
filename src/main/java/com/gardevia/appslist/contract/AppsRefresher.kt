package com.gardevia.appslist.contract

/**
 * Interface that refresh apps.
 */
interface AppsRefresher {

    /**
     * Refresher operation when refreshing.
     */
    fun refresh()
}
