package com.pelralix.sleeper.mts.http.exception

import com.google.gson.JsonParseException

/**
 * Turns whatever a request threw into an ApiException with a message for the user.
 */
object ExceptionEngine {
    const val UN_KNOWN_ERROR = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002

    /**
     * Never returns null. Anything not recognised counts as a network error, whatever its cause.
     */
    fun handleException(e: Throwable): ApiException = when (e) {
        // The server's own refusal keeps its code and message.
        is ApiException -> e
        is JsonParseException -> ApiException(PARSE_ERROR, "解析错误")
        // Refused connections, timeouts and HTTP error statuses.
        else -> ApiException(NETWORK_ERROR, "网络错误")
    }
}
