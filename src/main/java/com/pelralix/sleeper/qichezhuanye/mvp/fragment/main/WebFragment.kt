/*
 * Hosts four child web pages in a tab-linked pager and turns the fourth tab into a button that
 * looks up an online editor. The fourth tab's touch handler calls the presenter created in
 * initBundleData, which answers through findEditSuccess by opening a chat or showing a toast.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.main

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerIMActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.web.WebChildFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebPresenter
import kotlinx.android.synthetic.main.fragment_web.*

class WebFragment : BaseFragment(), IWebView {

    // Created in initBundleData; a tap on the fourth tab before then would hit an uninitialized
    // property.
    lateinit var presenter: WebPresenter

    override fun initView() {
        // Each child gets its tab position as a string, "1" to "4". Titles come from tabArray,
        // which is already set because property initializers run at construction, before initView.
        viewPager.adapter = MViewPageAdapter(
            childFragmentManager,
            arrayListOf(
                WebChildFragment.newInstance("1"),
                WebChildFragment.newInstance("2"),
                WebChildFragment.newInstance("3"),
                WebChildFragment.newInstance("4")
            ),
            tabArray
        )
        webTab.setupWithViewPager(viewPager)
        viewPager.setScroll(false)
        // With four pages, a limit of 4 keeps all three non-visible pages alive, so switching tabs
        // never recreates them.
        viewPager.offscreenPageLimit = 4

        //编辑上线
        (webTab.getTabAt(3)?.view as View).setOnTouchListener { _, event ->
            if (SharePreferencesUtil.uid.isBlank()) {
                // Users who are not logged in are sent to login once per tap (on the down event),
                // and the tab is never selected.
                if (event.action == MotionEvent.ACTION_DOWN) goActivity(LoginActivity::class.java)
                return@setOnTouchListener true
            }
            // Logged-in users start the lookup once per tap, and the answer arrives in
            // findEditSuccess.
            if (event.action == MotionEvent.ACTION_DOWN) {
                presenter.findEdit()
            }
            // Consuming every event means touching the fourth tab never switches to its page, even
            // for logged-in users.
            return@setOnTouchListener true
        }
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        presenter = WebPresenter(this, this)
    }

    override fun initData() {
    }

    override fun initLayout(): Int {
        return R.layout.fragment_web
    }

    // Only the first entry is used. Its id is passed as an MD5 hash of its decimal string, and a
    // null name becomes an empty string.
    override fun findEditSuccess(list: List<LawyerEntity>) {
        if (list.isNotEmpty()) {
            goActivity(
                LawyerIMActivity::class.java,
                mapOf(
                    "id" to MD5Util.md5(list[0].id.toString()),
                    "name" to (list[0].name ?: "")
                )
            )
        } else {
            showToast("暂无编辑上线")
        }
    }

    private val tabArray = arrayListOf(" 汽车大事 ", " 传统汽车 ", "新能源汽车", "编辑在线")

    companion object {
        fun newInstance(): WebFragment {
            return WebFragment()
        }
    }
}
