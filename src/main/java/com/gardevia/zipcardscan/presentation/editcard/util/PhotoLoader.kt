package com.gardevia.zipcardscan.presentation.editcard.util

import com.gardevia.zipcardscan.core.model.CardPhoto

/**
 * Declares no load method, so RemotePhotoLoader.loadPhoto overrides nothing here.
 */
interface PhotoLoader {

    /**
     * Receives the result of one load; one photo gets at most one of these calls.
     */
    interface LoadCallback {
        fun onSuccess(cardPhoto: CardPhoto)
        fun onFailure(exception: Exception)
    }
}
