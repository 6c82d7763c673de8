/*
 * Extension that forwards an exception and its message to logError.
 */
package com.gardevia.documentdetection.imaging

internal fun Exception.logException(tag: String = "ololo") = ErrorLogger.logError(message, this, tag)
