// Stand-in for Fotoapparat's loggers (io.fotoapparat.log, io.b.i under the callers' shortened
// names): `e.a(...)` combines loggers, `e.b()` writes to logcat.
package io.b.i

import android.util.Log

/** Receives the camera's log lines. */
interface Logger {
    fun log(message: String)
}

object e {
    fun a(vararg loggers: Logger): Logger = object : Logger {
        override fun log(message: String) = loggers.forEach { it.log(message) }
    }

    fun b(): Logger = object : Logger {
        override fun log(message: String) {
            Log.d("Camera", message)
        }
    }
}
