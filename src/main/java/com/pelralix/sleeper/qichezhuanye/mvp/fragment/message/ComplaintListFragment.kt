/*
 * Shows the user's complaints as a paged list with pull-to-refresh and load-more, and opens a
 * complaint's detail screen when a row is tapped. initView wires the adapter, list and listeners,
 * and initData creates the presenter and starts the first refresh. The presenter answers through
 * findInformationSuccess or findInformationError, which stop the spinners, re-enable
 * pull-to-refresh and replace or extend the list. page holds the last page number a response
 * confirmed.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplaintListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplainStatedEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintListView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintListPresenter
import kotlinx.android.synthetic.main.fragment_comment_list.*
import kotlin.properties.Delegates

/**
 *描述	投诉列表
 */
class ComplaintListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, IComplaintListView,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Assigned in initView; Delegates.notNull throws IllegalStateException if it is read before
     * then.
     */
    var adapter: ComplaintListAdapter by Delegates.notNull()

    /**
     * Assigned in initData, so onRefresh and onLoadMoreRequested must not run before initData.
     */
    var presenter: ComplaintListPresenter by Delegates.notNull()

    /**
     * Load-more asks for page + 1, so after page 3 arrives the next request is for page 4.
     */
    var page = 1

    companion object {
        @JvmStatic
        fun newInstance(): ComplaintListFragment {
            return ComplaintListFragment()
        }
    }

    override fun initView() {
        adapter = ComplaintListAdapter(mActivity)
        rcComment.layoutManager = LinearLayoutManager(mActivity)
        rcComment.addItemDecoration(
            DividerItemDecoration(
                mActivity,
                DividerItemDecoration.VERTICAL
            )
        )
        // Binding to rcComment lets the adapter attach its load-more footer and empty view to that
        // list.
        adapter.bindToRecyclerView(rcComment)
        adapter.setOnLoadMoreListener(this, rcComment)
        adapter.setOnItemClickListener(this)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun initData() {
        presenter = ComplaintListPresenter(this, this)
        // Calling onRefresh directly does not show the spinner, so it is turned on here.
        swipeRefreshLayout.isRefreshing = true
        onRefresh()
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // this.adapter is needed because the parameter shadows the field; a null complainId is
        // sent as 0.
        goActivity(
            ComplainDetailActivity::class.java,
            mapOf("id" to (this.adapter.data[position].complainId ?: 0))
        )
    }

    override fun onRefresh() {
        page = 1
        presenter.findInformation(page)
        // Load-more stays off while page 1 loads, so scrolling cannot ask for page 2 of the old
        // list; a first-page success turns it back on.
        adapter.setEnableLoadMore(false)
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh is blocked while the next page loads, so a refresh cannot overlap it;
        // both callbacks re-enable it.
        swipeRefreshLayout.isEnabled = false
        presenter.findInformation(page + 1)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_comment_list
    }

    override fun findInformationSuccess(result: PageEntity<ComplainStatedEntity>) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // The page number comes from the response rather than the request.
        page = result.page
        if (page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        } else {
            adapter.addData(result.data ?: arrayListOf())
        }
        // With max 3, page 3 shows the no-more footer and stops further requests; a max of 0 ends
        // it on page 1.
        if (result.max <= result.page) {
            adapter.loadMoreEnd()
        }
    }

    override fun findInformationError(page: Int) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        // Only a failed first page sets the empty layout; the adapter shows it only when it holds
        // no rows.
        if (page == 1) {
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }
}
