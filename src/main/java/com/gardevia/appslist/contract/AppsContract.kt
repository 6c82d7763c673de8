package com.gardevia.appslist.contract

import com.gardevia.appslist.model.AppItem

interface AppsContract {

    /**
     * Implemented by the view that shows the app list, its errors and loading state.
     */
    interface View {
        /**
         * Set the apps on the view.
         * @param apps apps to set.
         */
        fun setApps(apps: ArrayList<AppItem>)

        /**
         * Set error message.
         * @param message message to show.
         */
        fun setError(message: String)

        /**
         * Open the app with the given package.
         * @param packageName package of the app to open.
         */
        fun openApp(packageName: String)

        /**
         * Set loading on recycler view.
         * @param loading TRUE if it's loading or FALSE otherwise.
         */
        fun setLoading(loading: Boolean)
    }

    /**
     * The ignore list passed to attach and loadApps holds app ids that the mapper skips.
     */
    interface Presenter {

        /**
         * Attach a view to the presenter.
         *
         * @param view a view to attach.
         * @param ignoreApps apps message ignore list.
         */
        fun attach(view: View, ignoreApps: ArrayList<String>)

        /**
         * Detach the view from the presenter.
         */
        fun detach()

        /**
         * Load apps from the repository.
         *
         * @param ignoreApps apps message ignore list.
         */
        fun loadApps(ignoreApps: ArrayList<String>)

        /**
         * Notify when an item is clicked.
         *
         * @param position The adapter position of the clicked item.
         */
        fun onAppClicked(position: Int)
    }
}
