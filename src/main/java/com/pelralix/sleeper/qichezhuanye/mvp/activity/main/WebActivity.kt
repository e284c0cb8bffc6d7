/*
 * Shows a web page in a WebView under a title bar, taking the title and URL from the intent extras
 * "title" and "url" and falling back to built-in values when either is missing. JavaScript, DOM
 * storage and database storage are switched on for the page. A custom WebViewClient checks every
 * navigation. While the current time is earlier than the timestamp parsed from
 * MainActivity.time_key, it blocks one exact store-page URL, and every other link loads inside the
 * WebView.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.main

import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import java.text.ParsePosition
import java.text.SimpleDateFormat


@Suppress("NAME_SHADOWING")
class WebActivity: BaseActivity() {
    override fun initView() {
        findViewById<TitleView>(R.id.titleView)
            .initTitle(intent.getStringExtra("title").let {
                if(it == null){
                    "快速估值"
                }else{
                    it
                }

            },this)
        findViewById<WebView>(R.id.webView)
            .loadUrl(intent.getStringExtra("url").let {
                url ->
                if(url == null ){
                    "https://www.che300.com/pinggu?rt=1560494716095"
                }else{
                    url
                }
            })

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.databaseEnabled = true

        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Returning true cancels the navigation and returning false lets the WebView load the
            // URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) : Boolean{
                // Until the configured time, navigation to the app store page is blocked
                if(System.currentTimeMillis() < transToTimeStamp(MainActivity.time_key)){
                    // This is an exact string comparison, so the same page with any extra query
                    // parameter does not match and still loads.
                    if(request!!.url.toString() == "https://sj.qq.com/myapp/detail.htm?apkName=com.pelralix.sleeper.qichezhuanye") {
                        return  true
                    }
                }
                return false
            }
        }

    }


    override fun initBundleData() {

    }

    override fun getContentViewId(): Int = R.layout.activity_web


    /**
     * Parses text shaped like year-month-day-hour-minute-second, joined by dashes, into epoch
     * milliseconds in the device's default time zone. If the text doesn't fit the pattern, parse
     * returns null and the getTime call throws.
     */
    fun transToTimeStamp(date: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val pos = ParsePosition(0)
        return simpleDateFormat.parse(date, pos).getTime()
    }
}
