/*
 * Runs document detection on a page image and pairs the output bytes with a CardPhoto that uses
 * the AUTO filter. When detection yields no rectangle, a default rectangle for a fixed 1000 by
 * 1000 size stands in. When detection returns nothing at all, the same default rectangle is used
 * and the caller's original bytes are returned unchanged.
 */
package com.gardevia.zipcardscan.core.form.detection

import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.documentdetection.DocumentDetector
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.core.model.CardPhoto
import com.gardevia.zipcardscan.core.model.ImageFilter
import com.gardevia.zipcardscan.core.model.ProcessResult
import org.opencv.core.Size

class DetectionInteractor(private val appExecutors: CoroutineDispatchers):DetectionUseCase {

    companion object {
        private val filterType: ImageFilter = ImageFilter.AUTO
        private var fallbackSize: Double = 1000.0
    }

    private fun createRectangle(imageSize: Size):DetectedRectangle {
        return DocumentDetector.defaultRectangle(imageSize)
    }

    override suspend fun processPage(pageBytes: ByteArray, pageSize:Size?): ProcessResult{
        // pageSize may be null, since DetectionUseCase defaults it so, and it is handed to the
        // detector as is.
        val result = DocumentDetector.detect(pageBytes, pageSize,true)
        val cardPhoto = CardPhoto()
        cardPhoto.filter = filterType
        return if(result != null){
            if(result.rectangle != null){
                cardPhoto.rectangle = result.rectangle!!
            } else {
                // The fallback size is fixed and does not follow the real image dimensions.
                cardPhoto.rectangle = createRectangle(Size(fallbackSize,fallbackSize))
            }
            ProcessResult(result.imageData,cardPhoto)
        } else {
            // Detector error
            cardPhoto.rectangle = createRectangle(Size(fallbackSize,fallbackSize))
            ProcessResult(pageBytes,cardPhoto)
        }
    }
}
