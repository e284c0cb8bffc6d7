/*
 * Shows each ComplainStatedEntity as one item_complaint_list row holding its title and a status
 * label.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplainStatedEntity

class ComplaintListAdapter(val context: Context) :
        BaseQuickAdapter<ComplainStatedEntity,
                ComplaintListAdapter.ComplaintListView>(R.layout.item_complaint_list) {

    override fun convert(helper: ComplaintListView, item: ComplainStatedEntity) {
        helper.tvMessage.text = item.title
        helper.tvType.text = getStated(item.stated)
    }


    /**
     * This map has no entry for 5 or 7, and its label for 6 differs from the one ComplaintAdapter
     * uses, so the same code can read differently in the two lists; 5, 7, null and unknown codes
     * give an empty string.
     */
    private fun getStated(stated: Int?): String {
        return when (stated) {
            1 -> "投诉受理"
            2 -> "企业受理"
            3 -> "结果审核"
            4 -> "已完成"

            6 -> "以驳回"
            else -> ""
        }
    }

    class ComplaintListView(itemView: View) : BaseViewHolder(itemView) {
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
    }

}
