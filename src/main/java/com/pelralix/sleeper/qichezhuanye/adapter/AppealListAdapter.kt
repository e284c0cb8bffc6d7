/*
 * Shows a list of appeal options, each with a marker image, and lets the user toggle each option
 * on or off by tapping its text. convert draws each row from the item's isChecked flag. Its click
 * handler flips that flag, updates the marker at once and keeps checkedList in step.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity

class AppealListAdapter : BaseQuickAdapter<AppealEntity, AppealListAdapter.AppealListView>(R.layout.item_appeal_list) {

    /**
     * Holds the items ticked by taps in this adapter. Items that arrive with isChecked already
     * true are not added here.
     */
    val checkedList = ArrayList<AppealEntity>()

    class AppealListView(itemView: View) : BaseViewHolder(itemView) {
        val tvBoxAppeal: TextView = itemView.findViewById(R.id.tvBoxAppeal)
        val ivCurrent: ImageView = itemView.findViewById(R.id.ivCurrent)
    }

    override fun convert(helper: AppealListView, item: AppealEntity) {

        helper.tvBoxAppeal.text = item.text
        helper.ivCurrent.visibility = if (item.isChecked == true) View.VISIBLE else View.INVISIBLE
        helper.tvBoxAppeal.setOnClickListener {
            // A null flag counts as unchecked, so the first tap on such an item checks it.
            item.isChecked = !(item.isChecked ?: false)
            if (item.isChecked == true) {
                helper.ivCurrent.visibility = View.VISIBLE
                checkedList.add(item)
            } else {
                helper.ivCurrent.visibility = View.INVISIBLE
                checkedList.remove(item)
            }
            // Writes the changed item back at its own index without notifying the adapter, because
            // the marker was already updated directly.
            data[data.indexOf(item)] = item
        }
    }
}
