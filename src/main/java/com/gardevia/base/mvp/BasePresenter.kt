package com.gardevia.base.mvp

import com.gardevia.common.Logger

abstract class BasePresenter<T>(var mView: T?) : BaseMvpContract.MvpPresenter<T> {

    init {
        // Runs during construction, so showData sees the presenter before subclass properties are
        // initialised.
        attachToView()
    }

    fun attachToView() {
        try {
            if (mView is BaseMvpContract.MvpView<*>) {
                (mView as BaseMvpContract.MvpView<Any>).showData(this)
            }
        } catch (e: Exception) {
            Logger.log(e.message)
        }
    }

    override fun onAttach() {

    }

    override fun onDestroy() {
        // Drops the view reference. Any later use of mView must handle null.
        mView = null
    }

    override fun onResume() {

    }

    override fun onPause() {

    }
}
