/*
 * Hosts three RankFragment tabs in a ViewPager and links them to rankTab. Each fragment gets type
 * "1", "2" or "3", and the back icon closes the screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.business

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.rank.RankFragment
import kotlinx.android.synthetic.main.activity_rank.*

class RankActivity:BaseActivity() {
    private val tabArray= arrayListOf("红榜","黑榜","回复效率")
    override fun initBundleData() {
    }

    override fun initView() {
        ivBack.setOnClickListener {
            finish()
        }
        // Fragment types "1" to "3" pair by position with the three tabArray titles, so adding a
        // tab needs an entry in both lists.
        viewPager.adapter=MViewPageAdapter(supportFragmentManager,
                arrayListOf(
                        RankFragment.newInstance("1"),
                        RankFragment.newInstance("2"),
                        RankFragment.newInstance("3")),
                tabArray)
        rankTab.setupWithViewPager(viewPager)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_rank
    }

}
