/*
 * Lists the complaint questions the user can pick from and returns the picks to the caller as an
 * activity result. The presenter's findProblem loads the list, both at start and on
 * pull-to-refresh. Its callbacks either fill the adapter or set an empty layout. Pressing the
 * title's confirm text sends back the adapter's checkedList.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.QuestionListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainQuestionView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplainQuestionPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complain_question.*
import kotlin.properties.Delegates

class ComplainQuestionActivity : BaseActivity(), TitleView.TitleClickListener, IComplainQuestionView, SwipeRefreshLayout.OnRefreshListener {
    var presenter: ComplainQuestionPresenter by Delegates.notNull()
    var adapter: QuestionListAdapter by Delegates.notNull()
    override fun getContentViewId(): Int {
        return R.layout.activity_complain_question
    }

    override fun initView() {
        titleView.initTitle("投诉问题", this)
        titleView.setRightText("确认", this)
        adapter = QuestionListAdapter()
        rcQuestion.layoutManager = LinearLayoutManager(mContext)
        rcQuestion.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rcQuestion)
        // The spinner is switched on by hand because the first load in initBundleData comes from
        // calling onRefresh directly, not from a swipe.
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setOnRefreshListener(this)

    }

    override fun initBundleData() {
        presenter = ComplainQuestionPresenter(this, this)
        onRefresh()
    }

    override fun onRightClick() {
        val intent = Intent()
        // checkedList is sent whether or not anything was checked. The caller reads it under the
        // questionList key.
        intent.putParcelableArrayListExtra("questionList", adapter.checkedList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onRefresh() {
        presenter.findProblem()
    }

    override fun findProblemSuccess(result: List<QuestionEntity>) {
        swipeRefreshLayout.isRefreshing = false
        adapter.setNewData(result)
    }

    override fun findProblemError() {
        swipeRefreshLayout.isRefreshing = false
        // No data is replaced here, so a failed refresh leaves the items from an earlier load in
        // the adapter.
        adapter.setEmptyView(R.layout.layout_empty)
    }

}
