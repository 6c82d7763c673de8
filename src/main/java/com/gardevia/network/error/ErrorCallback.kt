/*
 * Maps each Retrofit outcome onto onSuccess or onError with an ErrorType. onResponse and onFailure
 * both delegate to the shared ErrorHandler object, which logs the outcome, classifies the HTTP
 * status and sends every error through dispatchError, so the global ErrorReporter, when one
 * exists, sees the error before the callback does.
 */
package com.gardevia.network.error

import com.gardevia.common.Logger
import com.gardevia.common.log
import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback that turns every response or failure into exactly one of onSuccess or onError.
 */
interface ErrorCallback<T> : Callback<T> {
    /**
     * Every response, including error statuses, comes through here; only transport-level failures
     * reach onFailure.
     */
    override fun onResponse(
        call: Call<T>?,
        response: Response<T>?
    ) {
        ErrorHandler.handleResponse(
            this,
            call,
            response
        )
    }

    override fun onFailure(
        call: Call<T>?,
        t: Throwable?
    ) {
        ErrorHandler.handleFailure(
            this,
            call,
            t
        )
    }

    fun onSuccess(result: T)
    fun onError(error: ErrorType)

    /**
     * Holds no state; handleFailure and handleResponse are the entry points, and dispatchError is
     * the single path out for errors.
     */
    object ErrorHandler {
        private fun <T> dispatchError(
            callback: ErrorCallback<T>,
            error: ErrorType
        ) {
            // The reporter is skipped when get() returns null; the callback is notified after the
            // reporter.
            ErrorReporter.get()?.onError(error)
            callback.onError(error)
        }

        // Unauthorized responses are reported globally and to the callback, like any other error.
        private fun <T> dispatchUnauthorized(
            callback: ErrorCallback<T>
        ) {
            dispatchError(callback, ErrorType.UNAUTHORIZED)
        }

        fun <T> handleFailure(
            callback: ErrorCallback<T>,
            call: Call<T>?,
            e: Throwable?
        ) {
            // The throwable is only logged, and each failure is reported as CONNECTION_ERROR
            // whatever its cause.
            log(e?.message)
            dispatchError(
                callback,
                ErrorType.CONNECTION_ERROR
            )
        }

        fun <T> handleResponse(
            callback: ErrorCallback<T>,
            call: Call<T>?,
            response: Response<T>?
        ) {
            // A null response yields NULL_RESPONSE; otherwise the request URL and status code are
            // logged before the status is classified.
            if (response != null) {
                // When call is null, url is null and the log line reads "null, code is …".
                val url: HttpUrl? = call?.request()?.url()
                Logger.log(url.toString()+", code is "+response.code())
                val status = response.code()
                // Any 2xx status counts as success; for example, a 204 carries no body, so body()
                // is null and it ends as EMPTY_BODY.
                if (status in 200..299) {
                    val body: T? = response.body()
                    if (body != null) {
                        callback.onSuccess(body)
                    } else {
                        dispatchError(
                            callback,
                            ErrorType.EMPTY_BODY
                        )
                    }
                } else {
                    // Only the listed statuses get their own types; for example, 403 or 504 falls
                    // through to UNHANDLED_ERROR.
                    when (status) {
                        404 -> {
                            dispatchError(
                                callback,
                                ErrorType.CONTENT_NOT_FOUND
                            )
                        }
                        500 -> {
                            // Only the 500 branch logs the response message.
                            Logger.log(response.message())
                            dispatchError(
                                callback,
                                ErrorType.SERVER_ERROR
                            )
                        }
                        400 -> {
                            dispatchError(
                                callback,
                                ErrorType.ACTION_ERROR
                            )
                        }
                        502, 503 -> {
                            dispatchError(
                                callback,
                                ErrorType.SERVER_MAINTENANCE
                            )
                        }
                        401 -> {
                            dispatchUnauthorized(callback)
                        }
                        422 -> {
                            dispatchError(
                                callback,
                                ErrorType.INCORRECT_INPUT
                            )
                        }
                        else -> {
                            dispatchError(
                                callback,
                                ErrorType.UNHANDLED_ERROR
                            )
                        }
                    }
                }
            } else {
                dispatchError(
                    callback,
                    ErrorType.NULL_RESPONSE
                )
            }
        }
    }
}
