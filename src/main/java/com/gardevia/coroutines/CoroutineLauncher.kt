/*
 * Starts a coroutine in GlobalScope with the caller's context and start mode and returns nothing.
 */
package com.gardevia.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun launch(
    context: CoroutineContext = Dispatchers.Default,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    parent: Job? = null,
    block: suspend CoroutineScope.() -> Unit
) {
    // GlobalScope ties the coroutine to no caller lifecycle. Because no Job is handed back, it
    // cannot be cancelled from the call site.
    GlobalScope.launch(
        context = context,
        start = start,
        block = block
    )
}
