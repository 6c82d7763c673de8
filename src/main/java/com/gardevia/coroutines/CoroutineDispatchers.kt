/*
 * Gathers the coroutine contexts in one object: the library's default, IO and main dispatchers,
 * plus a dedicated network pool.
 */
package com.gardevia.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.newFixedThreadPoolContext

object CoroutineDispatchers {
    private val defaultDispatcher: CoroutineContext = Dispatchers.Default

    val ioDispatcher: CoroutineContext = Dispatchers.IO
    /**
     * A pool of three threads, created when the object is first accessed, so at most three of its
     * coroutines run at the same moment.
     */
    val networkDispatcher: CoroutineContext = newFixedThreadPoolContext(nThreads = 3, name = "networkIO")
    val mainDispatcher: CoroutineContext = Dispatchers.Main
}
