/*
 * Binds each NewEntity into an item_web row, setting its title text and loading its image through
 * GlideUtil with the context passed to the constructor.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity

class WebAdapter(val context: Context) : BaseQuickAdapter<NewEntity, WebAdapter.WebView>(R.layout.item_web) {
    override fun convert(helper: WebView, item: NewEntity) {
        helper.tvTitle.text = item.title
        GlideUtil.ImageLoad(context, item.img, helper.ivTitle)
    }

    /**
     * This holder is unrelated to the platform WebView; within this file the name WebView means
     * this class.
     */
    class WebView(itemView: View) : BaseViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val ivTitle = itemView.findViewById<ImageView>(R.id.ivTitle)
    }
}
