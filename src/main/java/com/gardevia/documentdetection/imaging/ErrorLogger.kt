/*
 * Accepts an error message, exception and tag, and discards them.
 */
package com.gardevia.documentdetection.imaging

object ErrorLogger {

    fun logError(message: String?, e: Exception?, tag: String) {
        // Intentionally a no-op
    }

}
