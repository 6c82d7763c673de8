package com.gardevia.network.error

/**
 * The global error reporter ErrorCallback tells about every error; none is set unless the app
 * installs a listener.
 */
object ErrorReporter {

    /**
     * Only one listener is held. Assigning replaces the previous one, and null removes it.
     */
    var listener: Listener? = null

    fun get(): Listener? = listener

    interface Listener {
        fun onError(error: ErrorType)
    }
}
