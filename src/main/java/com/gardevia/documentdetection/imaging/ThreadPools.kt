/*
 * Two single-thread coroutine contexts, so work on each runs one task at a time on its own named
 * thread.
 */
package com.gardevia.documentdetection.imaging

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.newFixedThreadPoolContext

internal object ThreadPools {
    val detectionDispatcher: CoroutineContext = newFixedThreadPoolContext(1, "Document detection pool")
    val processingDispatcher: CoroutineContext = newFixedThreadPoolContext(1, "Document processing pool")
}
