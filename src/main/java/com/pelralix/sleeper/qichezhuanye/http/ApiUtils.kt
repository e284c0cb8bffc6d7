/*
 * Builds each Retrofit service proxy from RetrofitUtils.get() on first access, keeps it in a
 * private field and returns that same instance afterwards; the getXxx() functions only forward to
 * the properties.
 */
package com.pelralix.sleeper.qichezhuanye.http

import com.pelralix.sleeper.mts.http.retrofit.RetrofitUtils

object ApiUtils {
    private var loginApiCache: LoginApi? = null

    fun getLoginApi() = loginApi

    /**
     * Renames the JVM getter so it does not clash with the getLoginApi() function above, which
     * would compile to the same name.
     */
    @get:JvmName("loginApi")
    val loginApi: LoginApi get() {
        if (loginApiCache == null) {
            loginApiCache = RetrofitUtils.get().create(LoginApi::class.java)
        }
        return loginApiCache!!
    }

    private var mainApiCache: MainApi? = null

    fun getMainApi() = mainApi

    @get:JvmName("mainApi")
    val mainApi: MainApi get() {
        if (mainApiCache == null) {
            mainApiCache = RetrofitUtils.get().create(MainApi::class.java)
        }
        return mainApiCache!!
    }

    private var complainApiCache: ComplainApi? = null
    fun getComplainApi() = complainApi

    @get:JvmName("complainApi")
    val complainApi: ComplainApi get() {
        if (complainApiCache == null) {
            complainApiCache = RetrofitUtils.get().create(ComplainApi::class.java)
        }
        return complainApiCache!!
    }
}
