/*
 * Declares one hook for cancelling a network request that is in progress.
 */
package com.pelralix.sleeper.mts.http.retrofit

interface HttpRequestListener {
    /**
     * 取消网络请求
     */
    fun cancel()
}
