/*
 * Provides a title bar whose back icon and right-hand text appear only when configured. initTitle
 * sets the title and, given an Activity, shows a back icon that finishes it. setRightText shows
 * the right text and forwards its clicks to a listener.
 */
package com.pelralix.sleeper.qichezhuanye.weight

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelralix.sleeper.qichezhuanye.R

class TitleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    interface TitleClickListener {
        fun onRightClick()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true)
    }

    fun initTitle(title: String, activity: Activity? = null) {
        findViewById<TextView>(R.id.tvTitle).text = title
        // Without an activity, the back icon keeps the visibility the layout gives it.
        if (activity != null) {
            findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivBack).setOnClickListener { activity.finish() }
        }
    }

    fun setRightText(msg: String, listener: TitleClickListener?) {
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvRight).text = msg
        // With a null listener, the text stays visible but clicks do nothing.
        findViewById<TextView>(R.id.tvRight).setOnClickListener { listener?.onRightClick() }
    }
}
