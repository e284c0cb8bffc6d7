/*
 * Lists history strings in item_history rows, each with a delete icon that removes its entry from
 * the adapter's own data and redraws the list.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R

class HistoryAdapter(context: Context) :
        BaseQuickAdapter<String, HistoryAdapter.HistoryView>(R.layout.item_history) {
    override fun convert(helper: HistoryView?, item: String?) {
        helper?.tvHistory.apply {
            this?.text = item
        }
        helper?.ivDelete?.apply {

            // remove(item) drops the first equal string, so with duplicates an earlier copy goes
            // first; the handler changes only mData, and notifyDataSetChanged then rebinds every
            // row.
            setOnClickListener {
                this@HistoryAdapter.mData.remove(item)
                this@HistoryAdapter.notifyDataSetChanged()
            }
        }
    }

    class HistoryView(itemView: View) : BaseViewHolder(itemView) {
        val tvHistory: TextView = itemView.findViewById(R.id.tvHistory)
        val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
    }
}
