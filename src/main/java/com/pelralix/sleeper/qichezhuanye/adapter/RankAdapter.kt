/*
 * Shows a numbered ranking of businesses, binding rows in onBindViewHolder after the base class
 * has done its own work and leaving convert empty.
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
import com.pelralix.sleeper.qichezhuanye.entity.RankEntity

class RankAdapter(context: Context) : BaseQuickAdapter<RankEntity, RankAdapter.RankViewHolder>(R.layout.item_rank) {
    override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Only rows of view type 0 are filled here; other row types keep whatever the base class
        // bound.
        if(holder.itemViewType==0) {
            // The adapter position includes header rows, so the header count is subtracted to
            // reach the data index.
            GlideUtil.ImageLoad(mContext, data[position-headerLayoutCount].img, holder.ivBusiness)
            holder.tvBusiness.text=data[position-headerLayoutCount].bname
            // With one header, adapter position 1 reads data[0] and shows "1.", so numbering
            // starts at 1 whatever the header count.
            holder.tvNum.text="${position-headerLayoutCount+1}."
        }
    }

    override fun convert(helper: RankViewHolder?, item: RankEntity?) {
    }

    class RankViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val tvNum = itemView.findViewById<TextView>(R.id.tvNum)
        val ivBusiness = itemView.findViewById<ImageView>(R.id.ivBusiness)
        val tvBusiness = itemView.findViewById<TextView>(R.id.tvBusiness)
    }
}
