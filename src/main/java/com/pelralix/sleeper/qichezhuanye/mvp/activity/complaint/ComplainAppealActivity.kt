/*
 * Loads appeal items through ComplainAppealPresenter and lets the user check some of them. The
 * chosen items go back to the calling activity. The presenter reports results through
 * findAppealSuccess or findAppealError, and both stop the refresh spinner. Pull-to-refresh repeats
 * the same findAppeal request, and the "确认" title button returns adapter.checkedList under
 * "appealList" with RESULT_OK.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.content.Intent
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.AppealListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainAppealView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplainAppealPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complain_appeal.*
import kotlin.properties.Delegates

class ComplainAppealActivity:BaseActivity(),TitleView.TitleClickListener,IComplainAppealView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Delegates.notNull throws IllegalStateException if read before assignment. The adapter is
     * assigned in initView and the presenter in initBundleData.
     */
    var adapter by Delegates.notNull<AppealListAdapter>()
    var presenter by Delegates.notNull<ComplainAppealPresenter>()
    override fun getContentViewId(): Int {
        return R.layout.activity_complain_appeal
    }

    override fun initBundleData() {
        presenter= ComplainAppealPresenter(this,this)
        // This must come after the presenter assignment, because onRefresh reads presenter at
        // once.
        onRefresh()
    }

    override fun initView() {
        titleView.initTitle("投诉诉求",this)
        titleView.setRightText("确认",this)
        adapter= AppealListAdapter()
        rcAppeal.layoutManager=LinearLayoutManager(mContext)
        rcAppeal.addItemDecoration(DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL))

        //RV适配器设置
        adapter.bindToRecyclerView(rcAppeal)
        // The spinner is turned on by hand because the first load starts without a user pull.
        // Either presenter callback turns it off.
        swipeRefreshLayout.isRefreshing=true
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        presenter.findAppeal()
    }

    override fun onRightClick() {
        val intent=Intent()
        // The caller reads the selection from "appealList". AppealEntity is Parcelable, so the
        // list can travel in the result intent.
        intent.putParcelableArrayListExtra("appealList",adapter.checkedList)
        setResult(RESULT_OK,intent)
        finish()
    }

    override fun findAppealSuccess(result: MutableList<AppealEntity>) {
        swipeRefreshLayout.isRefreshing=false
        // setNewData replaces the previous items, so a refresh does not append duplicates.
        adapter.setNewData(result)
    }

    override fun findAppealError() {
        swipeRefreshLayout.isRefreshing=false
        // The current list data is not cleared here. Only the empty layout is set.
        adapter.setEmptyView(R.layout.layout_empty)
    }
}
