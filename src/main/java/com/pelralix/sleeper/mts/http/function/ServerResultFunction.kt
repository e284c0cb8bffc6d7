package com.pelralix.sleeper.mts.http.function

import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import io.reactivex.functions.Function

/**
 * Passes a successful response on and turns the server's refusal into an ApiException.
 */
class ServerResultFunction<T> : Function<HttpResponse<T>, HttpResponse<T>> {
    override fun apply(response: HttpResponse<T>): HttpResponse<T> {
        // Any code but 200 fails the stream, including other 2xx codes. A missing msg becomes
        // empty.
        if (response.code != SUCCESS) throw ApiException(response.code, response.msg ?: "")
        return response
    }

    companion object {
        /** The server's code for success. */
        const val SUCCESS = 200
    }
}
