/*
 * Shows a closable advertisement image. The inflated layout sits inside this view, and its close
 * icon hides the whole view. setAdImgSrc makes the view visible and loads the image with
 * GlideUtil.
 */
package com.pelralix.sleeper.qichezhuanye.weight

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R

class AdLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_advertisement, this, true)
        findViewById<ImageView>(R.id.ivAdClose).setOnClickListener {
            visibility = View.GONE
        }
    }

    fun setAdImgSrc(src: String?) {
        // A null or blank source returns early and leaves visibility as it was.
        if (src.isNullOrBlank()) return
        visibility = View.VISIBLE
        GlideUtil.ImageLoad(context, src, findViewById(R.id.ivAd))
    }
}
