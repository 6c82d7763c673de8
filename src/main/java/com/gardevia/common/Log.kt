/*
 * Shortcuts that forward to Logger with the default tag "ololo". The shown Logger methods have
 * empty bodies, so nothing is written.
 */
package com.gardevia.common

fun log(text: String?, tag: String = "ololo") {
    Logger.log(text, tag)
}

fun log(text: String?, e: Exception?  = null, tag: String = "ololo") {
    Logger.log(text, e, tag)
}

/**
 * The exception message, which may be null, becomes the text.
 */
fun logException(e: Exception, tag: String = "ololo") {
    Logger.log(e.message, e, tag)
}

/**
 * Extension form of logException, for callers that write e.logException().
 */
@JvmName("logExceptionOf")
fun Exception.logException(tag: String = "ololo") {
    Logger.log(message, this, tag)
}

fun logError(message: String?) {
    Logger.logError(message)
}
