/*
 * Declares copying a stored file into the gallery and compressing an image URI to bytes, or null.
 */
package com.gardevia.media

interface ImageStore {
    fun saveToGallery(path: String, filename: String)
    fun compressImage(uri: String): ByteArray?
}
