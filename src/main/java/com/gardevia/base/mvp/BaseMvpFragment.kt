/*
 * Fragment base for MVP views: it inflates layoutId, binds it with ButterKnife and calls
 * initViews, and keeps as its presenter whatever a BasePresenter hands it through showData.
 * Lifecycle callbacks are passed on only when that presenter implements MvpPresenter, because T
 * has no bound.
 */
package com.gardevia.base.mvp

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.gardevia.common.collection.inflateOrNull
import com.gardevia.common.logException
import com.gardevia.common.showShortToast

abstract class BaseMvpFragment<T> : Fragment(), BaseMvpContract.MvpView<T> {

    abstract val layoutId: Int

    abstract fun initViews(view: View)

    /**
     * Assigned in showData when a BasePresenter attaches itself (at construction or when its view
     * is set later).
     */
    abstract var presenter: T?

    private var unbinder: Unbinder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            // If inflation yields nothing or throws, the fragment returns null, so it shows no
            // view and initViews is skipped.
            val view = container.inflateOrNull(layoutId)
            if (view != null) {
                unbinder = ButterKnife.bind(this, view)
                initViews(view)
                return view
            }
        } catch (e: Exception) {
            logException(e)
        }

        return null
    }

    override fun onResume() {
        super.onResume()
        if (presenter is BaseMvpContract.MvpPresenter<*>) {
            (presenter as BaseMvpContract.MvpPresenter<*>).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (presenter is BaseMvpContract.MvpPresenter<*>) {
            (presenter as BaseMvpContract.MvpPresenter<*>).onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter is BaseMvpContract.MvpPresenter<*>) {
            (presenter as BaseMvpContract.MvpPresenter<*>).onDestroy()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The presenter's onDestroy runs both here and in onDestroy; for a BasePresenter each call
        // just sets its view to null.
        if (presenter is BaseMvpContract.MvpPresenter<*>) {
            (presenter as BaseMvpContract.MvpPresenter<*>).onDestroy()
        }

        unbinder?.unbind()
    }

    override fun showData(data: T) {
        // BasePresenter.attachToView calls this, so the presenter is stored and told through
        // onAttach as soon as its view is set.
        presenter = data
        if (presenter is BaseMvpContract.MvpPresenter<*>) {
            (presenter as BaseMvpContract.MvpPresenter<*>).onAttach()
        }
    }

    override fun closeScreen() {
        activity?.finish()
    }

    override fun showError(message: String) {
        context.showShortToast(message)
    }
}
