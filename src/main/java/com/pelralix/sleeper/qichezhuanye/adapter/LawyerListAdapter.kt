/*
 * Binds each LawyerEntity into an item_lawyer row: the holder looks up the head image, name and
 * introduction views once when the row is created, and convert fills them on every bind, loading
 * the head image through GlideUtil with the context passed to the constructor.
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
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity

class LawyerListAdapter(val context: Context) : BaseQuickAdapter<LawyerEntity, LawyerListAdapter.LawyerListView>(R.layout.item_lawyer) {
    override fun convert(helper: LawyerListView, item: LawyerEntity) {
        GlideUtil.ImageLoad(context, item.head, helper.ivHead)
        helper.tvName.setText(item.name)
        helper.tvIntroduce.setText(item.content)
    }
    /**
     * The three views are found once per holder, so later binds of a recycled row reuse them
     * instead of searching the layout again.
     */
    class LawyerListView(itemView: View) : BaseViewHolder(itemView) {
        val ivHead = itemView.findViewById<ImageView>(R.id.ivHead)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvIntroduce = itemView.findViewById<TextView>(R.id.tvIntroduce)
    }
}
