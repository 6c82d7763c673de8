package com.gardevia.common

// Logging is disabled: messages are discarded.
object Logger {

    /**
     * Both overloads discard their input.
     */
    fun log(text: String?, tag: String = "ololo") {
    }

    fun log(text: String?, e: Exception? = null, tag: String = "ololo") {
    }

    fun logError(text: String?) {
    }
}
