/*
 * Pairs raw image bytes with their photo settings, and compares them by byte content rather than
 * by array identity.
 */
package com.gardevia.zipcardscan.core.model

class ProcessResult(
    val imageData: ByteArray,
    val cardPhoto: CardPhoto
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessResult) return false

        // Compares the bytes, as hashCode does.
        if (!imageData.contentEquals(other.imageData)) return false
        if (cardPhoto != other.cardPhoto) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the content hash with the photo's hash by a factor of 31, so equal results hash
        // equally.
        var result = imageData.contentHashCode()
        result = 31 * result + cardPhoto.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints every byte, so a large image gives a very long string.
        return "ProcessResult(imageData=${imageData.contentToString()}, cardPhoto=$cardPhoto)"
    }
}
