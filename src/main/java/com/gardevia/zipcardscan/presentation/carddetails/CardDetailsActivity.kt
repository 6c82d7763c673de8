/*
 * Hosts the card details screen. It supplies one CardDetailsFragment and, when that fragment is
 * shown, builds the presenter around it. It then passes the presenter the card id and done flag
 * read from the launching intent. Other screens open it through the Launcher companion, which
 * writes those two extras and can add a shared-element transition.
 */
package com.gardevia.zipcardscan.presentation.carddetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.view.View
import com.gardevia.base.SingleFragmentActivity
import com.gardevia.common.slideInRight
import com.gardevia.zipcardscan.core.ServiceProvider

class CardDetailsActivity : SingleFragmentActivity<Fragment>() {

    /**
     * Created with the activity, so createFragment returns this same instance on every call.
     */
    private val fragment = CardDetailsFragment()
    private var presenter: CardDetailsContract.CardDetailsPresenter? = null

    override fun createFragment(): Fragment {
        return setup()
    }

    public fun setup(): CardDetailsFragment {
        return fragment
    }

    override fun showFragment(fragment: Fragment) {
        // Expects a CardDetailsFragment; any other Fragment type makes the cast throw.
        bindFragment(fragment as CardDetailsFragment)
    }

    public fun bindFragment(fragment: CardDetailsFragment) {
        // The fragment is the view, and the card source and share use case come from
        // ServiceProvider using the application context.
        presenter = CardDetailsPresenterImpl(fragment,
                ServiceProvider.provideCardSource(applicationContext),
                ServiceProvider.provideImageShareUseCase(applicationContext))
        // Only the card id is stored here; the card itself loads when the fragment resumes.
        presenter?.selectCard(extractCardId(intent))
        presenter?.setWithDone(extractWithDone(intent))
    }

    companion object Launcher {

        private const val EXTRA_CARD_ID = "card_id"
        private const val EXTRA_WITH_DONE = "with_done"

        /**
         * The transition name comes from the shared view, or else "card_<id>", so cardId 7 gives
         * card_7. With no shared view the options bundle is null and no shared transition runs.
         * slideInRight is applied to the source activity after startActivity.
         */
        fun start(sourceActivity: Activity, cardId: Int, sharedView: View? = null, withDone: Boolean = false) {
            val bundle = sharedView?.run {
                val transition: String = ViewCompat.getTransitionName(sharedView) ?: "card_$cardId"
                ActivityOptionsCompat.makeSceneTransitionAnimation(sourceActivity, sharedView, transition)
            }
            sourceActivity.startActivity(createIntent(sourceActivity, cardId, withDone), bundle?.toBundle())
            sourceActivity.slideInRight()
        }

        private fun createIntent(context: Context, cardId: Int, withDone: Boolean): Intent {
            return Intent(context, CardDetailsActivity::class.java).apply {
                putExtra(EXTRA_CARD_ID, cardId)
                putExtra(EXTRA_WITH_DONE, withDone)
            }
        }

        private fun extractCardId(intent: Intent): Int {
            // An absent extra yields -1.
            return intent.getIntExtra(EXTRA_CARD_ID, -1)
        }

        private fun extractWithDone(intent: Intent): Boolean {
            return intent.getBooleanExtra(EXTRA_WITH_DONE, false)
        }
    }
}
