package com.gardevia.base.mvp

import com.gardevia.common.Logger

abstract class BasePresenter<T>(view: T?) : BaseMvpContract.MvpPresenter<T> {

    /**
     * Setting the view (at construction or later, e.g. a presenter built with a null view and
     * attached afterwards) hands this presenter to the view through showData.
     */
    var view: T? = view
        set(value) {
            field = value
            attachToView()
        }

    init {
        // Runs during construction, so showData sees the presenter before subclass properties are
        // initialised.
        attachToView()
    }

    fun attachToView() {
        try {
            if (view is BaseMvpContract.MvpView<*>) {
                (view as BaseMvpContract.MvpView<Any>).showData(this)
            }
        } catch (e: Exception) {
            Logger.log(e.message)
        }
    }

    override fun attachView(view: T) {
        this.view = view
    }

    override fun onAttach() {

    }

    override fun onDestroy() {
        // Drops the view reference. Any later use of view must handle null.
        view = null
    }

    override fun onResume() {

    }

    override fun onPause() {

    }
}
