/*
 * Contract for holding a single card photo and editing it. Each edit returns the photo after the
 * change or null, and isModified tells whether any edit ran.
 */
package com.gardevia.zipcardscan.camera.state

import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter

interface CardStateHolder {

    val cardPhoto: CardPhoto?

    fun loadPhoto(path: String): CardPhoto?

    fun cropPhoto(rectangle: DetectedRectangle): CardPhoto?

    fun updatePhoto(cardPhoto: CardPhoto): CardPhoto?

    fun applyFilter(filter: ImageFilter): CardPhoto?

    fun correctOrientation(): CardPhoto?

    val isModified: Boolean
}
