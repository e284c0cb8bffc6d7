/*
 * Shows a paged, pull-to-refresh list of replies and opens a comment detail screen when one is
 * tapped. A refresh or a load-more call asks the presenter for a page, and the presenter answers
 * through findNewsReplySuccess or findNewsReplyError. These callbacks replace or append the
 * adapter's data, track the current page, and re-enable whichever gesture was switched off, so
 * refresh and load-more do not run at the same time.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.CommentListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintCommentListView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintCommentListPresenter
import kotlinx.android.synthetic.main.fragment_complaint_list.*

class ComplaintCommentListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener,
    IComplaintCommentListView, SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {

    // Last page the server confirmed; it moves only on success, taken from result.page.
    var page = 1
    lateinit var presenter: ComplaintCommentListPresenter
    lateinit var adapter: CommentListAdapter

    override fun initView() {
        adapter = CommentListAdapter(mActivity)
        adapter.onItemClickListener = this
        rcComplaint.layoutManager = LinearLayoutManager(mActivity)
        rcComplaint.addItemDecoration(DividerItemDecoration(mActivity, RecyclerView.VERTICAL))
        swipeRefreshLayout.setOnRefreshListener(this)
        adapter.bindToRecyclerView(rcComplaint)
        adapter.setOnLoadMoreListener(this, rcComplaint)

    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        presenter = ComplaintCommentListPresenter(this, this)
    }

    override fun initData() {
        // Setting isRefreshing only shows the spinner and does not fire the listener, so onRefresh
        // is called directly for the first load.
        this.swipeRefreshLayout.isRefreshing = true
        onRefresh()
    }

    override fun initLayout(): Int {
        return R.layout.fragment_complaint_list
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads from the adapter field, not the parameter; a null commentId is sent as 0.
        goActivity(
            WebCommentDetailActivity::class.java, mapOf(
                "commentId" to (this.adapter.data[position].commentId ?: 0)
            )
        )
    }

    override fun onRefresh() {
        // Load-more is off while page 1 loads and is turned back on in either callback.
        adapter.setEnableLoadMore(false)
        page = 1
        presenter.findNewsReply(page)
    }

    override fun onLoadMoreRequested() {
        swipeRefreshLayout.isEnabled = false
        // page is not advanced here, so if this request fails the next attempt asks for the same
        // page again. Example: with page 2 loaded, this asks for 3, and a failure leaves page at
        // 2.
        presenter.findNewsReply(page + 1)
    }

    override fun findNewsReplySuccess(result: PageEntity<ReplyEntity>) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // Whether data is replaced or appended follows the page the server returned, not the page
        // that was asked for.
        page = result.page
        if (page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        } else {
            adapter.addData(result.data ?: arrayListOf())
        }
        // When the returned page reaches max, the list is marked as fully loaded. For example,
        // with max 3, page 3 ends loading.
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
        // Only a failed first page shows the empty layout; a failed later page keeps the rows
        // already loaded.
        if (page == 1) {
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ComplaintCommentListFragment {
            return ComplaintCommentListFragment()
        }
    }
}
