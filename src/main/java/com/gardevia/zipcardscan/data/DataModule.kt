package com.gardevia.zipcardscan.data

import android.content.Context
import com.gardevia.common.io.AssetFileStore
import com.gardevia.zipcardscan.data.card.CardRepository
import com.gardevia.zipcardscan.data.card.FallbackCardRepository
import com.gardevia.zipcardscan.data.card.realm.RealmCardRepository
import com.gardevia.zipcardscan.data.upload.UploadRepository
import com.gardevia.zipcardscan.data.upload.api.UploadRepositoryImpl

object DataModule {

    /**
     * Each call passes a fresh lookup of the asset store to getInstance, which also receives null
     * as its second argument.
     */
    fun cardRepository(context: Context): CardRepository {
        val realmRepository = RealmCardRepository.getInstance(AssetFileStore.getFileStore(context))
        return FallbackCardRepository.getInstance(realmRepository, null)
    }

    /**
     * Returns the process-wide shared instance rather than a new repository.
     */
    fun uploadRepository(): UploadRepository {
        return UploadRepositoryImpl.getInstance()
    }

}
