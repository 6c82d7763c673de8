/*
 * Shows the settings screen and routes its buttons: contact and share start mail actions, rate
 * builds a rating dialog, and the menu button goes through the presenter. Each of the first three
 * logs an analytics event before acting. From Lollipop on, the root view is padded by the status
 * bar height, and the version label is filled in. The rating dialog is kept in a field so onPause
 * can dismiss it, and the field is cleared once the user rates.
 */
package com.gardevia.zipcardscan.presentation.settings

import android.os.Build
import android.view.View
import android.widget.TextView
import butterknife.OnClick
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.MailSender
import com.gardevia.common.ScreenUtils
import com.gardevia.ui.rating.RatingCallback
import com.gardevia.ui.rating.RatingDialogBuilder
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.SettingsEvent.SettingsAction
import com.gardevia.zipcardscan.util.AppConfigFactory

class SettingsFragment : BaseMvpFragment<SettingsContract.SettingsContractPresenter>(), SettingsContract.SettingsContractView {

    override var presenter: SettingsContract.SettingsContractPresenter? = null

    // Properties

    override val layoutId: Int = R.layout.fragment_settings

    // Actions

    @OnClick(R.id.fragment_settings_contact_us, R.id.fragment_settings_menu, R.id.fragment_settings_rate_us,
            R.id.fragment_settings_share_this_app)
    /**
     * One handler serves all four buttons bound above and dispatches on the clicked view's id; any
     * other id does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_settings_contact_us -> openContact()
            R.id.fragment_settings_menu -> presenter?.openMenu()
            R.id.fragment_settings_rate_us -> rate()
            R.id.fragment_settings_share_this_app -> share()
        }
    }

    // Init views

    override fun initViews(rootView: View) {
        // The padding starts the content below the status bar; it is applied only from Lollipop on
        // and only while the fragment has a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context ?.apply {
                rootView.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0)
            }
        }

        showVersion(rootView)

    }

    private fun showVersion(view: View?) {
        val tvVersion = view?.findViewById<TextView>(R.id.fragment_settings_version)
        tvVersion?.text = "v1.0.4"
    }

    private var ratingDialog: RatingDialogBuilder? = null

    override fun onPause() {
        super.onPause()

        ratingDialog?.dismissRate()
    }

    private fun openContact() {
        AnalyticsEvents.SettingsEvent.log(SettingsAction.CONTACT)
        MailSender.contactUs(activity)
    }

    private fun share() {
        AnalyticsEvents.SettingsEvent.log(SettingsAction.SHARE)
        MailSender.shareApp(activity)
    }

    private fun rate() {
        // Does nothing when the fragment is detached; the activity!! below relies on this check.
        if (activity != null) {
            AnalyticsEvents.SettingsEvent.log(SettingsAction.RATE)
            ratingDialog = AppConfigFactory.buildRatingDialog(activity!!)
                    .setCallback(object : RatingCallback {
                override fun onRate() {
                    ratingDialog = null
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
