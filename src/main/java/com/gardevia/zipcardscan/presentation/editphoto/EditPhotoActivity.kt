/*
 * Hosts the photo-editing screen. The activity creates the fragment and builds a presenter for it
 * from the use cases that ServiceProvider supplies. It then gives that presenter the CardPhoto
 * read from the launching intent. Callers start the screen through startActivityWithTransition or
 * createIntent, which put both the photo and its path into the extras, the path serving as the
 * transition name. Back presses and crop results are forwarded to the presenter, and a result is
 * treated as a crop result only when its request code equals the presenter's requestCode.
 */
package com.gardevia.zipcardscan.presentation.editphoto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.view.View
import com.gardevia.base.SingleFragmentActivity
import com.gardevia.common.logException
import com.gardevia.zipcardscan.core.ServiceProvider
import com.gardevia.zipcardscan.core.form.detection.DetectionUseCase
import com.gardevia.zipcardscan.tempphoto.TempPhotoUseCase
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.presentation.cropphoto.CropPhotoActivity

class EditPhotoActivity : SingleFragmentActivity<EditPhotoFragment>() {
    private var contentFragment = EditPhotoFragment()
    private var presenter: EditPhotoContract.EditPhotoPresenter? = null

    override fun createFragment(): EditPhotoFragment {
        return contentFragment
    }

    override fun showFragment(fragment: EditPhotoFragment) {
        // The content-transition window feature is requested only on API 21 and later; older
        // devices open the screen without a shared-element transition.
        if (Build.VERSION.SDK_INT >= 21) {
            supportRequestWindowFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS)
        }
        val cardState = ServiceProvider.provideCardState(applicationContext)
        val galleryUseCase = ServiceProvider.provideGalleryUseCase(applicationContext)
        val detectionUseCase: DetectionUseCase = ServiceProvider.provideDetectionUseCase()
        val tempPhotoUseCase: TempPhotoUseCase = ServiceProvider.provideTempPhotoUseCase(applicationContext)
        // The presenter exists only from this point on, so back presses and activity results that
        // arrive before it is set are not passed to it.
        presenter = EditPhotoPresenter(fragment, cardState, galleryUseCase, detectionUseCase, tempPhotoUseCase)
        // If the extra is missing or cannot be read, nothing is loaded and the screen has no
        // photo.
        getCardPhotoFromIntent(intent)?.let { presenter?.loadCardPhoto(it) }
    }

    /**
     * The default back handling is never called, so whether the screen closes is left to the
     * presenter; while the presenter is null, back does nothing.
     */
    override fun onBackPressed() {
        presenter?.onBackClick()
    }

    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A local copy lets the null check smart-cast. With a matching code, only RESULT_OK with a
        // readable rectangle reaches onCropResult, and any other result is dropped. Results with
        // other codes go to super.
        val presenter = presenter
        if (presenter != null && requestCode == presenter.requestCode) {
            if (resultCode == RESULT_OK) {
                CropPhotoActivity.parseRectangle(data)?.let { this.presenter?.onCropResult(it) }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        var cardPhotoKey: String = "card_photo"
        var transitionNameKey: String = "transition_name"
        fun startActivityWithTransition(activity: Activity, fromView: View, cardPhoto: CardPhoto, requestCode: Int) {
            // When the source view has no transition name, the photo path is used; createIntent
            // always puts that path in the extras, so the fragment gives its image the same name.
            val animation = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                fromView,
                ViewCompat.getTransitionName(fromView) ?: cardPhoto.path
            )
            activity.startActivityForResult(createIntent(activity, cardPhoto), requestCode, animation.toBundle())
        }

        fun createIntent(context: Context, cardPhoto: CardPhoto): Intent {
            return Intent(context, EditPhotoActivity::class.java).apply {
                this.putExtra(cardPhotoKey, cardPhoto)
                this.putExtra(transitionNameKey, cardPhoto.path)
            }
        }

        fun getCardPhotoFromIntent(intent: Intent): CardPhoto? {
            return try {
                intent.getParcelableExtra<CardPhoto>(cardPhotoKey)
            } catch (exception: Exception) {
                logException(exception)
                null
            }
        }

        /**
         * Returns an empty string when the intent is null, the extra is absent or reading it
         * throws.
         */
        fun getTransitionNameFromIntent(intent: Intent?): String {
            return try {
                intent?.getStringExtra(transitionNameKey) ?: ""
            } catch (exception: Exception) {
                logException(exception)
                ""
            }
        }
    }
}
