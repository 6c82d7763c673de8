/*
 * Builds Retrofit instances that convert bodies with Gson, and suspends a coroutine until a
 * Retrofit call finishes, wrapping the outcome in Result.
 */
package com.gardevia.network.call

import com.gardevia.coroutines.result.Result
import com.gardevia.network.error.ErrorCallback
import com.gardevia.network.error.ErrorType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class ApiClient {

    fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Resumes once through ErrorCallback: a non-null body becomes Success, and any ErrorType
     * becomes a Failure whose message is the enum constant's name.
     */
    suspend fun <T : Any> awaitResult(call: Call<T>): Result<T> = suspendCoroutine { continuation ->
        call.enqueue(object : ErrorCallback<T> {

            override fun onSuccess(result: T) {
                continuation.resume(Result.Success(result))
            }

            override fun onError(error: ErrorType) {
                continuation.resume(Result.Failure(Exception(error.toString())))
            }
        })
    }
}
