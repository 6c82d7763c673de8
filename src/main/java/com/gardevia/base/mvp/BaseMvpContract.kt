/*
 * Declares the view role, which receives data, errors and close requests, and the presenter's
 * attach and lifecycle hooks.
 */
package com.gardevia.base.mvp

interface BaseMvpContract {

    interface MvpView<T> {
        fun showData(data: T)

        fun showError(message: String)

        fun closeScreen()
    }

    interface MvpPresenter<T> {

        fun onAttach()

        fun attachView(view: T)

        fun onResume()

        fun onPause()

        fun onDestroy()

    }
}
