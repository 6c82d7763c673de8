/*
 * Models an outcome as either non-null success data or a failure carrying a throwable that may be
 * null.
 */
package com.gardevia.coroutines.result

sealed class Result<out T> {
    class Success<T : Any>(val data : T): Result<T>()
    class Failure(val exception: Throwable?): Result<Nothing>()
}
