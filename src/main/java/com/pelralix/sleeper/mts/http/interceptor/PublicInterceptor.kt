/*
 * Adds the stored token as a "token" header to each outgoing request; a blank token, as after
 * logout, sends the request unchanged instead of sending an empty header.
 */
package com.pelralix.sleeper.mts.http.interceptor

import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the logged-in user's token with every request.
 */
class PublicInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = SharePreferencesUtil.getToken()
        val request = chain.request()
        return chain.proceed(if (token.isBlank()) request else request.newBuilder().header("token", token).build())
    }
}
