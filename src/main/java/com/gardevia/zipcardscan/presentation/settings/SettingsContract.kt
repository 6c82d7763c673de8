/*
 * Declares the settings screen's presenter and view pair; the presenter's only own action is
 * opening the menu.
 */
package com.gardevia.zipcardscan.presentation.settings

import com.gardevia.base.mvp.BaseMvpContract

interface SettingsContract {

    interface SettingsContractPresenter : BaseMvpContract.MvpPresenter<SettingsContractView> {
        fun openMenu()
    }

    interface SettingsContractView : BaseMvpContract.MvpView<SettingsContractPresenter> {
    }

}
