/*
 * Shows a list of questions the user can tick: tapping a row's text flips the item's isChecked
 * flag, shows or hides the tick icon on that row in place, and keeps checkedList in step with the
 * ticked items.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity

class QuestionListAdapter : BaseQuickAdapter<QuestionEntity, QuestionListAdapter.QuestionListView>(R.layout.item_appeal_list) {
    /**
     * Holds items in the order they were ticked; an item is added only when it turns checked and
     * removed only when it turns unchecked.
     */
    val checkedList=ArrayList<QuestionEntity>()
    override fun convert(helper: QuestionListView, item: QuestionEntity) {
        helper.tvBoxAppeal.text=item.text
        // A null isChecked counts as unchecked; INVISIBLE keeps the icon's space so the text does
        // not shift when it toggles.
        helper.ivCurrent.visibility=if(item.isChecked==true){View.VISIBLE}else{View.INVISIBLE}
        // The listener is set again on every bind and captures the current item, so a recycled row
        // always toggles the item it now shows.
        helper.tvBoxAppeal.setOnClickListener {
            item.isChecked=!(item.isChecked==true)
            if(item.isChecked==true){helper.ivCurrent.visibility=View.VISIBLE;checkedList.add(item)}else{helper.ivCurrent.visibility=View.INVISIBLE;checkedList.remove(item)}
            data[data.indexOf(item)]=item
        }
    }

    class QuestionListView(itemView: View) : BaseViewHolder(itemView) {
        val ivCurrent=itemView.findViewById<ImageView>(R.id.ivCurrent)
        val tvBoxAppeal=itemView.findViewById<TextView>(R.id.tvBoxAppeal)
    }
}
