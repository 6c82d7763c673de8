/*
 * Categories that ErrorCallback reports failures with, mostly derived from HTTP status codes.
 */
package com.gardevia.network.error

enum class ErrorType {
    UNAUTHORIZED,
    CONTENT_NOT_FOUND,
    CONNECTION_ERROR,
    ACTION_ERROR,
    NULL_RESPONSE,
    SERVER_MAINTENANCE,
    EMPTY_BODY,
    SERVER_ERROR,
    UNHANDLED_ERROR,
    INCORRECT_INPUT,
    FORBIDDEN
}
