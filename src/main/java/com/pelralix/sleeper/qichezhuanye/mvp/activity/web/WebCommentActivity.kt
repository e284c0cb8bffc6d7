/*
 * Shows a paged comment list for the item whose id comes in the intent extra, with
 * pull-to-refresh, load-more, and posting of comments and replies. The activity forwards requests
 * to WebCommentPresenter and receives results through the IWebCommentView callbacks, which update
 * the CommentAdapter. Refresh and load-more each switch the other off while a request runs, and
 * the success or error callback switches them back on. One BottomEditDialog is created on first
 * use and reused for replies to comments and to nested replies.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.web

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.CommentAdapter
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebCommentPresenter
import com.pelralix.sleeper.qichezhuanye.weight.BottomEditDialog
import kotlinx.android.synthetic.main.activity_web_comment.*
import kotlin.properties.Delegates

class WebCommentActivity : BaseActivity(), IWebCommentView,
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener , BaseQuickAdapter.OnItemClickListener, CommentAdapter.CommentChildClickListener{

    /**
     * The position passed to addNewsReply is later used by addNewsReplySuccess as an index into
     * adapter.data, so it must name the top-level comment row. The reply is posted under
     * reply.commentId and addressed to the replied user's uid.
     */
    override fun onClick(reply: ReplyEntity, position: Int) {

        if (bottomFullDialog == null) {
            bottomFullDialog = BottomEditDialog(this, R.style.MDialog)
            bottomFullDialog!!.setCancelable(true)
            bottomFullDialog!!.setCanceledOnTouchOutside(true)
        }
        bottomFullDialog?.setMessage(reply.uname)

        bottomFullDialog?.show()
        // The listener is replaced on every tap, so sending targets the most recently tapped
        // reply.
        bottomFullDialog?.setListener { content ->

            presenter.addNewsReply(
                    reply.commentId,
                    reply.uid.toString(),
                    content,
                    position )

        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        if (bottomFullDialog == null) {
            bottomFullDialog = BottomEditDialog(this, R.style.MDialog)
            bottomFullDialog!!.setCancelable(true)
            bottomFullDialog!!.setCanceledOnTouchOutside(true)
        }
        if (bottomFullDialog != null) {
            val uname = this.adapter.data[position].uname
            bottomFullDialog?.setMessage(uname ?: "")
        }

        bottomFullDialog?.show()
        // adapter.data[position] is read when content is sent, not when the dialog opens. If a new
        // comment is inserted at index 0 in between, the same index then points to the comment
        // that was above the tapped one.
        bottomFullDialog?.setListener { content ->

            presenter.addNewsReply(
                    this.adapter.data[position].id,
                    this.adapter.data[position].uid,
                    content,
                    position )

        }
    }

    override fun getContentViewId(): Int {

        return R.layout.activity_web_comment

    }

    /**
     * Last page number reported by the server; load-more asks for page + 1.
     */
    var page = 1
    /**
     * Delegates.notNull makes reading presenter or adapter before assignment throw
     * IllegalStateException.
     */
    var presenter: WebCommentPresenter by Delegates.notNull()
    var adapter: CommentAdapter by Delegates.notNull()

    var nid = 0
    var bottomFullDialog: BottomEditDialog? = null

    override fun initBundleData() {

        // Defaults to 0 when the intent has no id extra.
        nid = intent.getIntExtra("id", 0)
        presenter = WebCommentPresenter(this, this)
        swipeRefreshLayout.isRefreshing = true
        // onRefresh reads adapter, so this depends on initView having assigned it first.
        onRefresh()

    }

    override fun initView() {

        titleView.initTitle("评论", this)
        adapter = CommentAdapter(this, this)
        rcComment.layoutManager = LinearLayoutManager(this)
        rcComment.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rcComment)
        swipeRefreshLayout.setOnRefreshListener(this)
        adapter.setOnLoadMoreListener(this, rcComment)
        adapter.onItemClickListener = this
        val im = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        etReply.setOnKeyListener { v, keyCode, event ->

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                // Only the key-down event posts, so one Enter press and its matching key-up send
                // once. Blank input is ignored and the text is trimmed before sending.
                if (event?.action == KeyEvent.ACTION_DOWN) {

                    if (!etReply.text.isNullOrBlank()) {

                        presenter.addNewsComment(etReply.text.trim().toString(), nid)
                        if (im.isActive) {

                            im.hideSoftInputFromWindow(etReply.applicationWindowToken, 0)

                        }

                    }
                }
            }
            // Returning false leaves the key event to the view's default handling.
            false
        }
    }

    //下拉刷新
    override fun onRefresh() {

        // Load-more is disabled so it cannot fire while page 1 loads; findNewsCommentApiSuccess
        // turns it back on.
        adapter.setEnableLoadMore(false)
        presenter.findNewsComment(1, nid)

    }

    //上拉加载
    override fun onLoadMoreRequested() {

        // Swipe refresh is disabled while the next page loads; both the success and error handlers
        // re-enable it.
        swipeRefreshLayout.isEnabled = false
        presenter.findNewsComment(page + 1, nid)

    }

    override fun findNewsCommentApiSuccess(result: PageEntity<CommentEntity>) {

        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        page = result.page
        // Page 1 replaces the list and turns load-more back on; later pages append to it.
        if (page == 1) {

            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())

        } else {

            adapter.addData(result.data ?: arrayListOf())

        }

        // For example, max 3 with page 3 calls loadMoreEnd so no further page is requested, while
        // max 5 with page 3 leaves load-more open.
        if (result.max <= result.page) {

            adapter.loadMoreEnd()

        }

    }

    override fun findNewsCommentApiError(page: Int) {

        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        if (page == 1) {

            // Only a failed first page shows the empty layout; a failed later page keeps the rows
            // already loaded.
            adapter.setEmptyView(R.layout.layout_empty)

        }

    }

    override fun addNewsCommentSuccess(result: CommentEntity) {

        etReply.text.clear()
        // New comments go to index 0, which shifts the index of every existing row up by one.
        adapter.addData(0, result)

    }

    override fun addNewsReplySuccess(result: ReplyEntity, position: Int) {

        // Creates the child list when it is null and puts the new reply first;
        // notifyDataSetChanged then redraws the whole list.
        adapter.data[position].also { it.childComments = (it.childComments ?: arrayListOf()).apply { add(0, result) } }
        adapter.notifyDataSetChanged()
        // Clearing the text before dismissing means the reused dialog opens empty next time.
        bottomFullDialog?.setEtBackText("")
        bottomFullDialog?.dismiss()

    }

}
