/*
 * Hosts the card-editing screen and carries its launch data: the companion packs a card id, an
 * optional photo and optional fields into Intent extras, and the activity reads them back when it
 * wires up the presenter. The base class asks for the fragment through createFragment and hands it
 * back through showFragment, where the presenter is built from ServiceProvider dependencies. The
 * presenter then either selects a stored card or loads the passed photo and fields. Back presses
 * and photo-editor results go to the presenter, and they are silently ignored while it is still
 * null.
 */
package com.gardevia.zipcardscan.presentation.editcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.gardevia.base.SingleFragmentActivity
import com.gardevia.common.slideInRight
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.form.presenter.CardFieldsContract
import com.gardevia.zipcardscan.core.model.CardField
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.editcard.util.RemotePhotoLoader

class EditCardActivity : SingleFragmentActivity<Fragment>() {

    companion object Launcher {

        private val cardIdExtra = "card_id"
        private val cardPhotoExtra = "card_photo"
        private val cardFieldsExtra = "card_fields"

        /**
         * The slide-in transition runs only when the context is an Activity, because other
         * contexts have no window transition to play.
         */
        fun start(context: Context, cardId: Int, cardPhoto: CardPhoto? = null, fields: ArrayList<CardField>? = null) {
            context.startActivity(createIntent(context, cardId, cardPhoto, fields))
            if (context is Activity) {
                context.slideInRight()
            }
        }

        fun createIntent(context: Context, cardId: Int, cardPhoto: CardPhoto?, fields: ArrayList<CardField>?) = Intent(context, EditCardActivity::class.java).apply {
            putExtra(cardIdExtra, cardId)
            cardPhoto?.let {
                putExtra(cardPhotoExtra, cardPhoto)
            }

            fields?.let {
                putParcelableArrayListExtra(cardFieldsExtra, fields)
            }
        }

        /**
         * Returns -1 when the extra is absent, and initPresenter treats any negative id as "no
         * stored card". For example, a launch without a card id goes to loadCard instead of
         * selectCard.
         */
        fun getCardId(intent: Intent): Int {
            return intent.getIntExtra(cardIdExtra, -1)
        }

        /**
         * Any failure while unparcelling the photo is swallowed, and the caller gets null.
         */
        fun getCardPhoto(intent: Intent): CardPhoto? {
            return try {
                intent.getParcelableExtra<CardPhoto>(cardPhotoExtra)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * A failed read gives an empty list, so callers never see the exception.
         */
        fun getCardFields(intent: Intent): ArrayList<CardField> {
            return try {
                intent.getParcelableArrayListExtra<CardField>(cardFieldsExtra)
            } catch (e: Exception) {
                arrayListOf()
            }
        }
    }

    private var presenter: EditCardContract.EditCardPresenter? = null

    /**
     * The fragment is created along with the activity, and setup always returns this same
     * instance.
     */
    private val fragment: EditCardFragment = EditCardFragment()

    override fun createFragment(): Fragment {
        return setup()
    }

    fun setup(): EditCardFragment {
        return fragment
    }

    /**
     * Assumes the fragment passed in is the EditCardFragment from createFragment; any other type
     * makes the cast throw.
     */
    override fun showFragment(view: Fragment) {
        initPresenter(view as EditCardFragment)
    }

    fun initPresenter(fragment: EditCardFragment) {
        val cardFields: CardFieldsContract = ServiceProvider.provideCardFieldsPresenter(applicationContext)
        val detectFieldsUseCase = ServiceProvider.provideDetectFieldsUseCase(applicationContext)
        val tempPhotoUseCase = ServiceProvider.provideTempPhotoUseCase(applicationContext)
        val photoLoader = RemotePhotoLoader(tempPhotoUseCase)

        presenter = EditCardPresenter(fragment, cardFields, detectFieldsUseCase, photoLoader)

        // A non-negative id means an existing card is edited. Otherwise the photo and fields
        // carried in the intent are loaded.
        if (getCardId(intent) >= 0) {
            presenter?.selectCard(getCardId(intent))
        } else {
            val cardPhoto = getCardPhoto(intent)
            presenter?.loadCard(cardPhoto, getCardFields(intent))
        }
    }

    override fun onBackPressed() {
        presenter?.onBack()
    }

    /**
     * The fragment opens the photo editor with the current card id as request code, so a matching
     * code marks that editor's result. Only RESULT_OK with a readable photo is saved, and any
     * other matching result is consumed without action. If the presenter is null, nothing matches
     * and the call falls through to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == presenter?.getCardId()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val updatedCardPhoto = getCardPhoto(data)
                updatedCardPhoto?.let {
                    presenter?.savePhoto(it)
                }
            }

            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
