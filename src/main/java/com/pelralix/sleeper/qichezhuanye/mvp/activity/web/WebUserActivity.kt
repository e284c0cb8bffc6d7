/*
 * Shows a user's header, with the avatar and name taken from intent extras, above three swipeable
 * article lists with tabs. initView fills the header, and initBundleData builds the pager. Each
 * page is a WebChildFragment given a type code "1" to "3" and the same "aid" extra.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.web

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.web.WebChildFragment
import kotlinx.android.synthetic.main.activity_web_user.*

//用户文章列表
class WebUserActivity : BaseActivity() {

    // Titles are listed in the same order as the three fragments passed to the adapter with them.
    private val tabArray = arrayListOf(" 汽车大事 ", " 传统汽车 ", "新能源汽车")
    override fun initView() {
        titleView.initTitle("ta的文章",this)

        GlideUtil.ImageLoad(mContext,intent.getStringExtra("userHead"),ivUserHead)
        tvUname.text = intent.getStringExtra("uname")
    }

    override fun initBundleData() {
        val aid = intent.getStringExtra("aid")
        val fragmentList = arrayListOf<androidx.fragment.app.Fragment>(
                WebChildFragment.newInstance("1",aid),
                WebChildFragment.newInstance("2",aid),
                WebChildFragment.newInstance("3",aid)
        )
        viewPager.adapter = MViewPageAdapter(supportFragmentManager, fragmentList,tabArray)
        // The tab layout takes its tab labels from the adapter's page titles.
        webTab.setupWithViewPager(viewPager)
        // With only three pages, a limit of 3 keeps every page in memory, so switching tabs does
        // not rebuild them.
        viewPager.offscreenPageLimit = 3

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_web_user
    }

}
