/*
 * Maps the server's JSON wrapper onto a generic holder through Gson names, so that "message" fills
 * msg and "data" fills result.
 */
package com.pelralix.sleeper.mts.http.retrofit

import com.google.gson.annotations.SerializedName

data class HttpResponse<T>(
        @SerializedName("message")
        var msg: String? = null,
        @SerializedName("code")
        var code: Int = 0,
        @SerializedName("data")
        var result: T? = null)
