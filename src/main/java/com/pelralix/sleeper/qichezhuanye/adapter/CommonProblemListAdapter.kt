/*
 * Shows common questions as rows, one per CommonEntity, each displaying only its title.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity

/**
 * The given list is handed to the base adapter as its initial data.
 */
class CommonProblemListAdapter(list: ArrayList<CommonEntity>) : BaseQuickAdapter<CommonEntity, CommonProblemListAdapter.CommonProblemView>(R.layout.item_common_problem, list) {


    class CommonProblemView(itemView: View) : BaseViewHolder(itemView) {
        val tvQuestion: TextView = itemView.findViewById(R.id.tvQuestion)
    }

    /**
     * Only the title is bound; no other field of CommonEntity appears in the row.
     */
    override fun convert(helper: CommonProblemView, item: CommonEntity) {
        helper.tvQuestion.text = item.title
    }
}
