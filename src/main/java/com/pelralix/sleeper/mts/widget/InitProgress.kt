/*
 * Builds a full-size dialog from the init_progress layout and keeps its tv_message text view so
 * that setMessage can change the shown text after construction. onCreate turns off the window
 * animation. setTitle sets up the layout's titleLoad TitleView with an empty string and the given
 * activity.
 */
package com.pelralix.sleeper.mts.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.weight.TitleView

class InitProgress(context: Context,themeId: Int = R.style.dialogutil_list_style) : Dialog(context,themeId) {

    //显示的进度信息
    var tvMessage: TextView? = null

    init {
        //通过LayoutInflater获取当前显示的布局
        val progressView = LayoutInflater.from(context).inflate(R.layout.init_progress, null)
        //初始化显示的进度信息
        tvMessage = progressView.findViewById<TextView>(R.id.tv_message)
        //设置当前布局
        setContentView(progressView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogWindow = window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.NoAnimationDialog)
        }
    }

    /**
     * 在需要的地方通过setMessage()来设置要显示的进度信息
     * @param message
     */
    fun setMessage(message: String) {
        // tvMessage is null only if init_progress has no tv_message view, and then this call does
        // nothing.
        if (tvMessage != null) {
            tvMessage!!.setText(message)
        }
    }

    fun setTitle(activity: Activity){
        // This needs a TitleView with id titleLoad inside the content view set in init.
        findViewById<TitleView>(R.id.titleLoad).initTitle("",activity)
    }
}
