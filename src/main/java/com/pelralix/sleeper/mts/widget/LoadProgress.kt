/*
 * Builds a full-size progress dialog with no title from layout_progress, using the MDialog theme
 * by default. Callers can update its tv_message text at any time after construction through
 * setMessage.
 */
package com.pelralix.sleeper.mts.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.pelralix.sleeper.qichezhuanye.R

class LoadProgress : Dialog {
    //显示的进度信息
    var tvMessage: TextView? = null

    constructor(context: Context, themeId: Int = R.style.MDialog) : super(context, themeId) {
        //通过LayoutInflater获取当前显示的布局
        val progressView = LayoutInflater.from(context).inflate(R.layout.layout_progress, null)
        //初始化显示的进度信息
        tvMessage = progressView.findViewById<TextView>(R.id.tv_message)
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置当前布局
        setContentView(progressView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * 在需要的地方通过setMessage()来设置要显示的进度信息
     * @param message
     */
    fun setMessage(message: String) {
        if (tvMessage != null) {
            tvMessage!!.text = message
        }
    }
}
