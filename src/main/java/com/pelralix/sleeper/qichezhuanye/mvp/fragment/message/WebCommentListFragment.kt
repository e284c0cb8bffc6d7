/*
 * Shows a paged list of comment replies with pull-to-refresh and load-more, and opens a comment's
 * detail screen when a row is tapped. initView wires the adapter, list and listeners,
 * initBundleData creates the presenter, and initData starts the first refresh. The presenter
 * answers through findNewsReplySuccess or findNewsReplyError, which clear the spinners, re-enable
 * pull-to-refresh and either replace or append rows. page keeps the last page number confirmed by
 * a response.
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
import com.pelralix.sleeper.qichezhuanye.adapter.ComplaintCommentListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentListView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebCommentListPresenter
import kotlinx.android.synthetic.main.fragment_complaint_list.*
import kotlin.properties.Delegates

class WebCommentListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
    IWebCommentListView {

    /**
     * Assigned in initView; Delegates.notNull throws IllegalStateException if it is read before
     * then.
     */
    var adapter: ComplaintCommentListAdapter by Delegates.notNull()

    /**
     * Assigned in initBundleData, so onRefresh and onLoadMoreRequested must not run before that
     * call.
     */
    var presenter: WebCommentListPresenter by Delegates.notNull()

    /**
     * onLoadMoreRequested asks for page + 1, so after page 2 arrives the next request is for page
     * 3.
     */
    var page = 1

    companion object {
        @JvmStatic
        fun newInstance(): WebCommentListFragment {
            return WebCommentListFragment()
        }
    }

    override fun initView() {
        adapter = ComplaintCommentListAdapter(mActivity)
        adapter.setOnItemClickListener(this)
        rcComplaint.layoutManager = LinearLayoutManager(mActivity)
        rcComplaint.addItemDecoration(DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL))
        swipeRefreshLayout.setOnRefreshListener(this)
        // Binding to rcComplaint lets the adapter attach its load-more footer and empty view to
        // that list.
        adapter.bindToRecyclerView(rcComplaint)
        adapter.setOnLoadMoreListener(this, rcComplaint)
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        presenter = WebCommentListPresenter(this, this)
    }

    override fun initData() {
        // A direct onRefresh call does not show the spinner, so it is switched on first.
        swipeRefreshLayout.isRefreshing = true
        onRefresh()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // this.adapter reads the field because the parameter shadows it; a null commentId is
        // passed as 0.
        goActivity(
            ComplainCommentDetailActivity::class.java,
            mapOf("commentId" to (this.adapter.data[position].commentId ?: 0))
        )
    }

    override fun onRefresh() {
        // Load-more is paused during a refresh so no next-page request runs against the old list;
        // a first-page success re-enables it.
        adapter.setEnableLoadMore(false)
        page = 1
        presenter.findNewsReply(page)
    }

    override fun onLoadMoreRequested() {
        // Pull-to-refresh is disabled while the next page loads so the two cannot overlap; either
        // callback turns it back on.
        swipeRefreshLayout.isEnabled = false
        presenter.findNewsReply(page + 1)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_complaint_list
    }

    override fun findNewsReplySuccess(result: PageEntity<ComplaintCommentReplyEntity>) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // The page number is taken from the response, not from the request.
        page = result.page
        if (page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        } else {
            adapter.addData(result.data ?: arrayListOf())
        }
        // With max 2, page 2 shows the no-more footer; a max of 0 ends paging after page 1.
        if (result.max <= result.page) {
            adapter.loadMoreEnd()
        }
    }

    override fun findNewsReplyError(page: Int) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        // The empty layout is only set when the first page fails, and the adapter shows it only
        // while it has no rows.
        if (page == 1) {
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }
}
