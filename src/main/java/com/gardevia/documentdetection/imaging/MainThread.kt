/*
 * Runs a block on the Android main thread, ahead of messages already queued there.
 */
package com.gardevia.documentdetection.imaging

import android.os.Handler
import android.os.Looper

internal fun runOnMainThread(block: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    handler.postAtFrontOfQueue(Runnable { block() })
}
