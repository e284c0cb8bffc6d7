/*
 * Lists brands by name, one text row per BrandEntity. No list is passed to the base class, so the
 * adapter starts empty until data is set on it.
 */
package com.pelralix.sleeper.qichezhuanye.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity

class CompanyListAdapter : BaseQuickAdapter<BrandEntity, CompanyListAdapter.CompanyView>(R.layout.item_company_list) {

    class CompanyView(itemView: View) : BaseViewHolder(itemView) {
        val tvCompany: TextView = itemView.findViewById(R.id.tvCompany)
    }

    override fun convert(helper: CompanyView, item: BrandEntity) {
        helper.tvCompany.text = item.name
    }
}
