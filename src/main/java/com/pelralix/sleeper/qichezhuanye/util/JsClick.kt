/*
 * Bridges a WebView page to native navigation: when page script calls userClick, it opens
 * WebUserActivity with aid, uname and userHead passed by name.
 */
package com.pelralix.sleeper.qichezhuanye.util

import android.webkit.JavascriptInterface
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebUserActivity

class JsClick(private val aid: String, val uname: String, val userHead: String, val activity: BaseActivity) {

    @JavascriptInterface
    fun userClick() {
        activity.goActivity(WebUserActivity::class.java, mapOf("aid" to aid, "uname" to uname, "userHead" to userHead))
    }
}
