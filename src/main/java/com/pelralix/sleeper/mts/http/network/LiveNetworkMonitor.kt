/*
 * Reads connectivity from the app's ConnectivityManager on each access; with no active network the
 * property is false rather than throwing.
 */
package com.pelralix.sleeper.mts.http.network

import android.content.Context
import android.net.ConnectivityManager
import com.pelralix.sleeper.qichezhuanye.App

class LiveNetworkMonitor {
    val isConnected: Boolean
        get() = (App.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}
