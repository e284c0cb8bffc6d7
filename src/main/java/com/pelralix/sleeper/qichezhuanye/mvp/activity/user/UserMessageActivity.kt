/*
 * Message center with three tabs: a ViewPager built from three fragments and titled by tabArray,
 * linked to a TabLayout, plus a back button that closes the screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import androidx.fragment.app.Fragment
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.ComplaintCommentListFragment
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.ComplaintListFragment
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.WebCommentListFragment
import kotlinx.android.synthetic.main.activity_user_message.*

class UserMessageActivity : BaseActivity() {

    // Tab titles line up with the fragment list by position: ComplaintCommentListFragment lists
    // the replies to news comments and WebCommentListFragment those to complaint comments.
    private val tabArray=arrayListOf("投诉消息","新闻评论","投诉评论")

    override fun getContentViewId(): Int {
        return R.layout.activity_user_message
    }

    override fun initBundleData() {
    }

    override fun initView() {
        // Fragment order must match tabArray position by position; reordering one list without the
        // other mislabels the tabs.
        viewPager.adapter=MViewPageAdapter(supportFragmentManager,arrayListOf<Fragment>(
            ComplaintListFragment.newInstance(),//投诉
            ComplaintCommentListFragment.newInstance(),//新闻评论
            WebCommentListFragment.newInstance()//投诉评论
        ),tabArray)
        // setupWithViewPager takes the tab titles from the adapter, so the titles come from
        // tabArray through MViewPageAdapter.
        tabLayout.setupWithViewPager(viewPager)
        // With three pages, any limit of 2 or more keeps all three fragments alive once created,
        // so switching tabs does not rebuild them.
        viewPager.offscreenPageLimit=3
        ivBack.setOnClickListener {
            finish()
        }
    }
}
