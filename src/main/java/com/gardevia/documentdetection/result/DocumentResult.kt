package com.gardevia.documentdetection.result

/**
 * Represents the result of a document detection operation.
 *
 * This data class encapsulates the captured image data
 * as well as the detected quadrilateral (rectangle)
 * that defines the document boundaries.
 *
 * @property imageData The captured image data.
 * @property rectangle The detected rectangular region representing
 * the document's corners, or null if no document was detected.
 */
data class DocumentResult(
    val imageData: ByteArray,
    val rectangle: DetectedRectangle?
) {

    // Compares the byte array by content rather than by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DocumentResult

        if (!imageData.contentEquals(other.imageData)) return false
        if (rectangle != other.rectangle) return false

        return true
    }

    /**
     * This must agree with equals, so it hashes the array contents. Changing imageData after the object
     * is placed in a hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = imageData.contentHashCode()
        result = 31 * result + (rectangle?.hashCode() ?: 0)
        return result
    }
}
