/*
 * Hands out a new parameter map on each read, already holding the app key, so callers can add
 * entries without affecting other requests.
 */
package com.pelralix.sleeper.mts.http.retrofit

object HttpRequest {

    private val k_key = "key"
    val appKey = "YOUR_APP_KEY"


    val request: HashMap<String, Any>
        get() {
            val params = HashMap<String, Any>()
            params[k_key] = appKey
            return params
        }

}
