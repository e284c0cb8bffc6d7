/*
 * Shows the user's profile header and a tab bar over five complaint-list pages. The header is
 * refreshed from stored user data each time the fragment starts, so edits made elsewhere appear on
 * return. The message, settings and edit-profile controls each open an activity through onClick.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.main

import android.os.Bundle
import android.view.View

import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.mts.tools.glide.GlideUtil
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserEditActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserMessageActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserSetActivity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment

import kotlinx.android.synthetic.main.fragment_my.*

class MyFragment : BaseFragment(), View.OnClickListener {
    // Same titles as the home tab, matched to the pages below by position.
    private val tabArray = arrayListOf("最新投诉", "投诉受理", "企业处理", "结果审核", "已完成")

    override fun initView() {
        // Each page gets "-1" as a second argument, unlike the home tab, which passes only the
        // status argument.
        viewPager.adapter = MViewPageAdapter(childFragmentManager,
            arrayListOf(ComplaintFragment.newInstance("", "-1"),
                ComplaintFragment.newInstance("1", "-1"),
                ComplaintFragment.newInstance("2", "-1"),
                ComplaintFragment.newInstance("3", "-1"),
                ComplaintFragment.newInstance("4", "-1")), tabArray)
        myTab.setupWithViewPager(viewPager)
        // Five pages with a limit of five keeps every page alive across tab switches.
        viewPager.offscreenPageLimit = 5

        ivNews.setOnClickListener(this)
        ivSite.setOnClickListener(this)
        llEditUser.setOnClickListener(this)
    }

    override fun onStart() {
        super.onStart()
        // A null user passes a null image to the loader and clears the name, since a null text
        // shows as empty.
        val user = SharePreferencesUtil.getUser()
        MLogger.e("UserEntity" + user)
        GlideUtil.ImageLoad(mActivity, user?.img, ivHead)
        tvName.text = user?.name
    }

    override fun initLayout(): Int = R.layout.fragment_my

    override fun initBundleData(savedInstanceState: Bundle?) {}

    override fun initData() {}

    companion object {
        fun newInstance(): MyFragment = MyFragment()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivNews -> goActivity(UserMessageActivity::class.java)
            R.id.ivSite -> goActivity(UserSetActivity::class.java)
            R.id.llEditUser -> goActivity(UserEditActivity::class.java)
        }
    }
}
