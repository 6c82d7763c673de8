/*
 * Keeps one card photo in memory and edits that instance in place. loadPhoto, cropPhoto,
 * applyFilter and correctOrientation set the modified flag and return the stored photo, or null
 * when none is stored. updatePhoto stores cardPhoto.copy() rather than the caller's instance and
 * leaves the flag alone, so it has to run before the other edits have anything to change.
 */
package com.gardevia.zipcardscan.camera.state

import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.documentdetection.result.ImageOrientation
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import kotlin.coroutines.CoroutineContext

class CardState(
    private val IO: CoroutineContext = CoroutineDispatchers.ioDispatcher
) : CardStateHolder {

    /**
     * Stays null until updatePhoto runs. Until then each edit changes nothing and returns null.
     */
    override var cardPhoto: CardPhoto? = null
        private set

    override val isModified: Boolean
        get() = modified

    private var modified: Boolean = false

    override fun loadPhoto(
        path: String
    ): CardPhoto? {
        // The flag is set before the null-safe write, so calling this with no photo still marks
        // the state as modified.
        modified = true
        cardPhoto?.path = path
        return cardPhoto
    }

    override fun cropPhoto(rectangle: DetectedRectangle): CardPhoto? {
        modified = true
        cardPhoto?.rectangle = rectangle.copy()
        return cardPhoto
    }

    override fun updatePhoto(
        cardPhoto: CardPhoto
    ): CardPhoto {
        val photo = cardPhoto.copy()

        this.cardPhoto = photo

        return photo
    }

    override fun applyFilter(
        filter: ImageFilter
    ): CardPhoto? {
        modified = true
        cardPhoto?.filter = filter
        return cardPhoto
    }

    override fun correctOrientation(): CardPhoto? {
        modified = true
        // Leaves the photo untouched when there is no rotation or no correction for it
        val photoRotation = cardPhoto?.rotation ?: return cardPhoto
        // If ImageOrientation.correct gives null for the rotation, the photo comes back unchanged
        // even though modified is already true.
        val correctedOrientation = ImageOrientation.correct(photoRotation) ?: return cardPhoto
        cardPhoto?.rotation = correctedOrientation
        return cardPhoto
    }
}
