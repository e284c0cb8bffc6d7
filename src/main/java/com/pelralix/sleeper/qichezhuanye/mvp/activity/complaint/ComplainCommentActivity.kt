/*
 * Shows a paged list of comments for one complaint and lets the user post a new comment from the
 * input field or reply to a tapped comment through a bottom dialog. Each load and post goes
 * through the presenter, which answers through the success and error callbacks; these update the
 * adapter and the swipe and load-more states. The presenter is only assigned in initBundleData,
 * and the key listener, item click and refresh all use it, so a call before then throws.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplainCommentAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainCommentView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplainCommentPresenter
import com.pelralix.sleeper.qichezhuanye.weight.BottomEditDialog
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complain_comment.*
import kotlin.properties.Delegates

class ComplainCommentActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener, IComplainCommentView {


    /**
     * Created on the first item click and reused for every later reply.
     */
    var bottomFullDialog: BottomEditDialog? = null


    var adapter: ComplainCommentAdapter by Delegates.notNull()


    var presenter: ComplainCommentPresenter by Delegates.notNull()


    /**
     * Complaint id read from the "id" extra, 0 if absent; sent with every load and post.
     */
    var nid: Int = 0


    /**
     * Last page number the server returned; load-more asks for page + 1.
     */
    var page: Int = 1


    override fun initView() {
        titleView.initTitle("评论", this)

        adapter = ComplainCommentAdapter(this)

        rcComment.layoutManager = LinearLayoutManager(this)
        rcComment.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rcComment)

        swipeRefreshLayout.setOnRefreshListener(this)
        adapter.setOnLoadMoreListener(this, rcComment)
        adapter.onItemClickListener = this

        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Enter submits a non-blank comment and hides the soft keyboard
        etReply.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                if (!etReply.text.isNullOrBlank()) {
                    presenter.addComplainComment(etReply.text.trim().toString(), nid)
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(etReply.applicationWindowToken, 0)
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles Enter
            // itself.
            false
        }

    }

    override fun initBundleData() {
        nid = intent.getIntExtra("id", 0)
        presenter = ComplainCommentPresenter(this, this)

        swipeRefreshLayout.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the first load is started by hand.
        onRefresh()
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_complain_comment
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (bottomFullDialog == null) {
            bottomFullDialog = BottomEditDialog(this, R.style.MDialog)
            bottomFullDialog?.setCancelable(true)
            bottomFullDialog?.setCanceledOnTouchOutside(true)
        }
        bottomFullDialog?.setMessage(this.adapter.data[position].uname ?: "")
        bottomFullDialog?.show()
        // The listener is set again on each click, so a reply goes to the row tapped last, and its
        // position comes back in addComplainReplySuccess.
        bottomFullDialog?.setListener {
            presenter.addComplainReply(this.adapter.data[position].id, this.adapter.data[position].uid, it, position)
        }
    }

    override fun onRefresh() {
        // Stops load-more from firing while page 1 is being fetched.
        adapter.setEnableLoadMore(false)
        presenter.findComplainComment(1, nid)
    }

    override fun onLoadMoreRequested() {
        // Swipe is turned off while the next page loads, and both callbacks turn it back on.
        swipeRefreshLayout.isEnabled = false
        presenter.findComplainComment(page + 1, nid)
    }

    override fun findComplainCommentApiSuccess(result: PageEntity<ComplaintCommentEntity>) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // The page the server reports picks the path: page 1 replaces the list and turns load-more
        // back on, while page 3 appends to it.
        page = result.page
        if (page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        } else {
            adapter.addData(result.data ?: arrayListOf())
        }
        // With max 3 and page 3, the footer switches to its no-more-data state and load-more
        // stops.
        if (result.max <= result.page) {
            adapter.loadMoreEnd()
        }
    }

    override fun findComplainCommentApiError(page: Int) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        // The empty layout is set only when the first page fails.
        if (page == 1) {
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }

    override fun addComplainCommentSuccess(result: ComplaintCommentEntity) {
        etReply.text.clear()
        // The new comment goes to the top, and page is left unchanged.
        adapter.addData(0, result)
    }

    override fun addComplainReplySuccess(result: ComplaintCommentReplyEntity, position: Int) {
        adapter.data[position].also {
            // The reply is put first in that comment's child list, which is created if it is null.
            it.childComments = (it.childComments ?: arrayListOf()).apply { add(0, result) }
        }
        // The whole list is redrawn, not just the changed row.
        adapter.notifyDataSetChanged()

        // The dialog text is cleared before dismiss, so the next reply starts empty.
        bottomFullDialog?.setEtBackText("")
        bottomFullDialog?.dismiss()
    }


}
