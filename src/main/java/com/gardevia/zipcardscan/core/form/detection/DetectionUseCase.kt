/*
 * Contract for processing one page image, with the page size optional and null by default.
 */
package com.gardevia.zipcardscan.core.form.detection

import com.gardevia.zipcardscan.core.model.ProcessResult
import org.opencv.core.Size

interface DetectionUseCase {

    suspend fun processPage(pageBytes:ByteArray, pageSize: Size? = null):ProcessResult
}
