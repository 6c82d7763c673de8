/*
 * Lists the image filters, and parse ignores case, so "grayscale" gives GRAYSCALE.
 */
package com.gardevia.zipcardscan.core.model

enum class ImageFilter(key: String) {

    NONE("none"),
    AUTO("auto"),
    GRAYSCALE("grayscale"),
    WHITEBOARD("whiteboard");

    companion object {
        fun parse(name: String): ImageFilter {
            // Unmatched names fall back to NONE, even though CardPhoto defaults to AUTO.
            return try {
                valueOf(name.toUpperCase())
            } catch (e: Exception) {
                NONE
            }
        }
    }
}
