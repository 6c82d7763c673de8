/*
 * Handles the presenter side of the settings screen: it records the menu action for analytics and
 * hands navigation to the listener passed in at construction.
 */
package com.gardevia.zipcardscan.presentation.settings

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.SettingsEvent.SettingsAction
import com.gardevia.zipcardscan.presentation.main.NavigationListener

class SettingsPresenterImpl(view: SettingsContract.SettingsContractView?,
                        private val mNavigationListener: NavigationListener)
    : BasePresenter<SettingsContract.SettingsContractView>(view), SettingsContract.SettingsContractPresenter {

    /**
     * The view is stored before attachToView runs, so that call sees the new view.
     */
    override fun attachView(view: SettingsContract.SettingsContractView) {
        this.view = view
        attachToView()
    }

    override fun openMenu() {
        AnalyticsEvents.SettingsEvent.log(SettingsAction.MENU)
        mNavigationListener.openMenu()
    }
}
