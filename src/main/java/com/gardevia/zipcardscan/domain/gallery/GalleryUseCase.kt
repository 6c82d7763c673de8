/*
 * Contract for fetching an image's bytes by path, wrapped in a Result.
 */
package com.gardevia.zipcardscan.domain.gallery

import com.gardevia.coroutines.result.Result

interface GalleryUseCase {

    suspend fun imageFetch(path: String): Result<ByteArray>

}
