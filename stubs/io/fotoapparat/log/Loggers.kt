// Stand-in for Fotoapparat's loggers (io.fotoapparat.log): `loggers(...)` combines loggers,
// `logcat()` writes to logcat.
package io.fotoapparat.log

import android.util.Log

/** Receives the camera's log lines. */
interface Logger {
    fun log(message: String)
}

fun loggers(vararg loggers: Logger): Logger = object : Logger {
    override fun log(message: String) = loggers.forEach { it.log(message) }
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Camera", message)
    }
}
