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
     * Despite its name, this returns validators; mValidators receives this list.
     */
    private fun defaultProcessors(): ArrayList<FieldValidator> {
        return arrayListOf(
            PersonNameValidator()
        )
    }

    /**
     * Despite its name, this returns matchers; mMatchers receives this list.
     */
    private fun defaultValidators(): ArrayList<FieldMatcher> {
        // Each call builds fresh instances, so a presenter and a detector never share matcher
        // objects.
        return arrayListOf(
            PhoneFieldMatcher(),
            CardFieldMatcher()
        )
    }

    /**
     * Each provider builds a new object per call, and none are cached here.
     */
    fun provideCardStore(context: Context): CardListUseCase =
        CardListInteractor(DataModule.cardRepository(context))

    fun provideCardCache(context: Context): CardSource =
        CardDataAdapter(mCardSource = DataModule.cardRepository(context))

    /**
     * Returns a presenter, not a repository; callers get the CardFieldsContract interface.
     */
    fun provideCardRepository(context: Context): CardFieldsContract = CardFieldsPresenter(
        mCardSource = DataModule.cardRepository(context),
        mIoService = AssetFileStore.getFileStore(context),
        mValidators = defaultProcessors(),
        mMatchers = defaultValidators()
    )

    /**
     * Returns the temp-photo use case, not a settings store.
     */
    fun provideSettingsStore(context: Context): TempPhotoUseCase =
        TempPhotoInteractor(AssetFileStore.getFileStore(context))

    /**
     * Returns the gallery use case backed by GalleryImageStore.
     */
    fun provideProfileStore(context: Context): GalleryUseCase =
        GalleryInteractor(GalleryImageStore.getStore(context))

    /**
     * context is unused, and every call returns a fresh CardState.
     */
    fun provideSyncState(context: Context) = CardState()

    /**
     * context is unused, and TextRecognizer comes from its own singleton instead.
     */
    fun provideCardSyncer(context: Context): DetectFieldsUseCase = DetectFieldsInteractor(
        mVisionUtil = TextRecognizer.getInstance(),
        mMatchers = defaultValidators()
    )

    fun provideFileStore(context: Context): ImageShareUseCase = ImageShareInteractor(
        mImageSource = DataModule.uploadRepository(),
        mIoService = AssetFileStore.getFileStore(context)
    )

    /**
     * Returns the detection use case, not a time source.
     */
    fun provideTimeSource(): DetectionUseCase =
        DetectionInteractor(appExecutors = CoroutineDispatchers)
}
