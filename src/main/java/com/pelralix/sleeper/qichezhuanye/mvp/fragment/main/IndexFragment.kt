/*
 * Builds the home tab: a image banner, a search entry, three shortcut buttons with top icons, a
 * scrolling strip of user replies, and five complaint-list pages bound to a tab bar. Setup runs in
 * initView, while initBundleData creates the presenter and asks it to load data. The presenter
 * answers through initDataSuccess, which fills the banner and the reply strip. Clicks from every
 * shortcut go through the single onClick dispatcher, which opens the matching activity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.mts.tools.banner.GlideImageLoader
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.MViewPageAdapter
import com.pelralix.sleeper.qichezhuanye.entity.IndexExtity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.business.RankActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerListActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.SearchActivity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.WebActivity
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IIndexView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.IndexPresenter

import java.text.ParsePosition
import java.text.SimpleDateFormat

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_index.*

/**
 * 首页
 */
class IndexFragment : BaseFragment(), View.OnClickListener, IIndexView {
    private val tabArray = arrayListOf("最新投诉", "投诉受理", "企业处理", "结果审核", "已完成")

    // Delegates.notNull throws IllegalStateException if read before initBundleData assigns it.
    var presenter: IndexPresenter by Delegates.notNull()

    override fun initView() {
        banner.setImageLoader(GlideImageLoader())
        banner.setDelayTime(5000)
        val drawable = resources.getDrawable(R.mipmap.seo)
        // setCompoundDrawables draws with the drawable's own bounds, so a 12dp square is set
        // first, converted to pixels for the screen density.
        drawable.setBounds(0, 0, DensityUtil.dip2px(App.appInstance, 12f), DensityUtil.dip2px(App.appInstance, 12f))
        tvSeo.setCompoundDrawables(drawable, null, null, null)
        initText(R.mipmap.complaint, tvComplaint)
        initText(R.mipmap.lawyer, tvLawyer)
        initText(R.mipmap.list, tvList)

        // Five pages, one per tab, each created with a different argument: an empty string for the
        // first tab and "1" to "4" for the rest.
        viewPager.adapter = MViewPageAdapter(childFragmentManager,
            arrayListOf(ComplaintFragment.newInstance(""),
                ComplaintFragment.newInstance("1"),
                ComplaintFragment.newInstance("2"),
                ComplaintFragment.newInstance("3"),
                ComplaintFragment.newInstance("4")), tabArray)
        // With five pages and a limit of five, no page is ever destroyed when switching tabs, so
        // each list keeps its loaded state.
        viewPager.offscreenPageLimit = 5
        indexTab.setupWithViewPager(viewPager)

        tvSeo.setOnClickListener(this)
        tvAssess.setOnClickListener(this)
        tvList.setOnClickListener(this)
        tvLawyer.setOnClickListener(this)
        tvComplaint.setOnClickListener(this)
        tvAssess.setOnClickListener(this)

        // The button appears only once the current time is past the moment parsed from
        // MainActivity.time_key; INVISIBLE keeps its space in the layout.
        if (System.currentTimeMillis() > transToTimeStamp(MainActivity.time_key)) {
            tvAssess.visibility = View.VISIBLE
        } else {
            tvAssess.visibility = View.INVISIBLE
        }
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        // The fragment serves as both arguments, and the presenter reports back through the
        // IIndexView callbacks.
        presenter = IndexPresenter(this, this)
        presenter.initData()
    }

    // Puts the icon above the text, sized to a 27dp square for the same bounds reason as the
    // search icon.
    private fun initText(resId: Int, textView: TextView) {
        val drawable: Drawable = resources.getDrawable(resId).apply {
            setBounds(0, 0, DensityUtil.dip2px(App.appInstance, 27f), DensityUtil.dip2px(App.appInstance, 27f))
        }
        textView.setCompoundDrawables(null, drawable, null, null)
    }

    override fun initLayout(): Int = R.layout.fragment_index

    override fun initData() {}

    companion object {
        fun newInstance(): IndexFragment = IndexFragment()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvComplaint -> goActivity(ComplaintActivity::class.java)
            R.id.tvSeo -> goActivity(SearchActivity::class.java)
            R.id.tvList -> goActivity(RankActivity::class.java)
            R.id.tvLawyer -> {
                // A blank stored uid, whether empty or only whitespace, sends the user to login
                // instead of the lawyer list.
                if (SharePreferencesUtil.uid.isBlank())
                    goActivity(LoginActivity::class.java)
                else
                    goActivity(LawyerListActivity::class.java)
            }
            R.id.tvAssess -> goActivity(WebActivity::class.java)
        }
    }

    // Expects the string in exactly the "yyyy-MM-dd-HH-mm-ss" form, read in the device's default
    // time zone, and returns epoch milliseconds.
    fun transToTimeStamp(date: String): Long {
        return SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(date, ParsePosition(0)).time
    }

    override fun initDataSuccess(result: IndexExtity) {
        // Clearing the background removes the placeholder once real images arrive; a null carousel
        // becomes an empty list.
        banner.background = null
        banner.setImages(result.carousel ?: arrayListOf<Any>())
        banner.start()
        val commentList = ArrayList<String>()
        // Each reply gets a fixed label prefix; a null comment list leaves the strip with no text.
        result.comment?.forEach {
            commentList.add("网友回复：" + it.content)
        }
        tvCommentList.setTextList(commentList)
        // Each line stays 3000 ms, switches with a 300 ms animation, and is drawn at size 12.
        tvCommentList.setTextStillTime(3000)
        tvCommentList.setText(12f, 0, resources.getColor(R.color.textColor))
        tvCommentList.setAnimTime(300)
        tvCommentList.startAutoScroll()
    }
}
