package com.gardevia.zipcardscan.presentation.editcard.util

import com.gardevia.zipcardscan.core.model.CardPhoto

interface ImageUploader {

    /**
     * Receives the result of one upload; one photo gets at most one of these calls.
     */
    interface UploadCallback {
        fun onSuccess(cardPhoto: CardPhoto)
        fun onFailure(exception: Exception)
    }
}
