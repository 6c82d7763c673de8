/*
 * Builds the app's use cases, presenter and card state by hand, wiring each one to DataModule
 * repositories, asset or gallery stores, or the text recognizer. Every provide call builds a new
 * object. The validator and matcher lists are also rebuilt on each call, so no two consumers share
 * a list. Field detection and the card-fields presenter get their matchers from the same helper,
 * in the same order.
 */
package com.gardevia.zipcardscan.core

import android.content.Context
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.common.io.AssetFileStore
import com.gardevia.media.GalleryImageStore
import com.gardevia.vision.TextRecognizer
import com.gardevia.zipcardscan.core.form.base.CardDataAdapter
import com.gardevia.zipcardscan.core.form.base.CardSource
import com.gardevia.zipcardscan.core.form.cardlist.CardListInteractor
import com.gardevia.zipcardscan.core.form.cardlist.CardListUseCase
import com.gardevia.zipcardscan.core.form.detection.DetectionInteractor
import com.gardevia.zipcardscan.core.form.detection.DetectionUseCase
import com.gardevia.zipcardscan.domain.gallery.GalleryInteractor
import com.gardevia.zipcardscan.domain.gallery.GalleryUseCase
import com.gardevia.zipcardscan.domain.imageshare.ImageShareInteractor
import com.gardevia.zipcardscan.domain.imageshare.ImageShareUseCase
import com.gardevia.zipcardscan.core.form.matcher.DetectFieldsInteractor
import com.gardevia.zipcardscan.core.form.matcher.DetectFieldsUseCase
import com.gardevia.zipcardscan.core.domain.matcher.spi.CardFieldMatcher
import com.gardevia.zipcardscan.core.form.matcher.spi.FieldMatcher
import com.gardevia.zipcardscan.core.form.matcher.spi.PhoneFieldMatcher
import com.gardevia.zipcardscan.core.form.presenter.CardFieldsContract
import com.gardevia.zipcardscan.core.form.presenter.CardFieldsPresenter
import com.gardevia.zipcardscan.core.form.presenter.validator.FieldValidator
import com.gardevia.zipcardscan.core.form.presenter.validator.PersonNameValidator
import com.gardevia.zipcardscan.camera.state.CardState
import com.gardevia.zipcardscan.tempphoto.TempPhotoInteractor
import com.gardevia.zipcardscan.tempphoto.TempPhotoUseCase
import com.gardevia.zipcardscan.data.DataModule

object ServiceProvider {

    /**
     * Only a person-name check is installed, and any validator added here reaches every presenter
     * built after the change.
     */
    private fun defaultValidators(): ArrayList<FieldValidator> {
        return arrayListOf(
            PersonNameValidator()
        )
    }

    /**
     * The phone matcher comes before the card matcher. Both field detection and the presenter get
     * this order, so changing it affects both.
     */
    private fun defaultMatchers(): ArrayList<FieldMatcher> {
        return arrayListOf(
            PhoneFieldMatcher(),
            CardFieldMatcher()
        )
    }

    /**
     * The card repository is fetched from DataModule on each call, and DataModule decides whether
     * that is a shared instance.
     */
    fun provideCardListUseCase(context: Context): CardListUseCase =
        CardListInteractor(DataModule.cardRepository(context))

    /**
     * Wraps the repository in CardDataAdapter so callers see only the CardSource type.
     */
    fun provideCardSource(context: Context): CardSource =
        CardDataAdapter(mCardSource = DataModule.cardRepository(context))

    /**
     * Callers get the CardFieldsContract interface.
     */
    fun provideCardFieldsPresenter(context: Context): CardFieldsContract = CardFieldsPresenter(
        mCardSource = DataModule.cardRepository(context),
        mIoService = AssetFileStore.getFileStore(context),
        mValidators = defaultValidators(),
        mMatchers = defaultMatchers()
    )

    fun provideTempPhotoUseCase(context: Context): TempPhotoUseCase =
        TempPhotoInteractor(AssetFileStore.getFileStore(context))

    fun provideGalleryUseCase(context: Context): GalleryUseCase =
        GalleryInteractor(GalleryImageStore.getStore(context))

    /**
     * Returns a fresh CardState on every call, so callers never share state through this provider.
     */
    fun provideCardState(context: Context) = CardState()

    fun provideDetectFieldsUseCase(context: Context): DetectFieldsUseCase = DetectFieldsInteractor(
        mVisionUtil = TextRecognizer.getInstance(),
        mMatchers = defaultMatchers()
    )

    /**
     * The upload repository comes from DataModule without a context, unlike the card repository.
     */
    fun provideImageShareUseCase(context: Context): ImageShareUseCase = ImageShareInteractor(
        mUploadRepository = DataModule.uploadRepository(),
        mIoService = AssetFileStore.getFileStore(context)
    )

    /**
     * The interactor gets the CoroutineDispatchers object as its executors, and no context is
     * needed.
     */
    fun provideDetectionUseCase(): DetectionUseCase =
        DetectionInteractor(appExecutors = CoroutineDispatchers)
}
