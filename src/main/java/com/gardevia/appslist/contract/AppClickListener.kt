package com.gardevia.appslist.contract

/**
 * Interface that listens app item click event.
 */
interface AppClickListener {

    /**
     * Called when an app item is clicked
     * @param position The adapter position of the clicked item.
     */
    fun onAppClick(position: Int)
}
