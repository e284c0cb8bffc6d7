/*
 * Shows the home screen for the BusinessEntity passed in the "business" extra. Five
 * ComplaintFragment tabs share that business id, each with its own status argument ("" and "1" to
 * "4"), and are bound to the tab bar through the ViewPager. A header shows the business image, its
 * name and its formatted complaint, reply and complete counts.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.business

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.utils.NumUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.entity.BusinessEntity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment
import kotlinx.android.synthetic.main.activity_business.*

class BusinessActivity :BaseActivity() {
    // Titles match the fragment list by position, so index 0 labels the fragment built with "" and
    // index 4 the one built with "4"; keep both lists the same length and order.
    private val tabArray= arrayListOf("最新投诉","投诉受理","企业处理","结果审核","已完成")
    override fun initBundleData() {

    }

    override fun initView() {
        titleView.initTitle("商家首页",this)
        // The starting intent must carry "business". If it does not, the first business.id access
        // below throws.
        val business=intent.getParcelableExtra<BusinessEntity>("business")
        //viewpager填充
        viewPager.adapter=MViewPageAdapter(supportFragmentManager,
                arrayListOf(
                        ComplaintFragment.newInstance("",business.id.toString()),
                        ComplaintFragment.newInstance("1",business.id.toString()),
                        ComplaintFragment.newInstance("2",business.id.toString()),
                        ComplaintFragment.newInstance("3",business.id.toString()),
                        ComplaintFragment.newInstance("4",business.id.toString())
                ),
                tabArray)
        tab.setupWithViewPager(viewPager)
        //商家信息初始化
        GlideUtil.ImageLoad(mContext,business.img,ivBusiness)
        tvBusiness.text=business.name
        // A null count shows as 0 before NumUtil formats it. The same applies to reply and
        // complete.
        tvComplaintNum.text=NumUtil.getNumStr(business.complaint?:0)
        tvReplyNum.text=NumUtil.getNumStr(business.reply?:0)
        tvFinishNum.text=NumUtil.getNumStr(business.complete?:0)

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_business
    }
}
