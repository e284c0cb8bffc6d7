/*
 * Shows a paged news list for a type and an aid, with pull-to-refresh and load-more at the bottom.
 * A refresh asks WebChildPresenter for page 1, and load-more asks for the page after the last one
 * received. The callbacks use the page number in the response to decide whether to replace or
 * append the rows. While one kind of load is running the other is switched off, and both success
 * and error turn them back on. Tapping a row opens WebDetailActivity with that row's id.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.web

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.WebAdapter
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebChildView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.WebChildPresenter
import kotlinx.android.synthetic.main.fragment_web_child.*
import kotlin.properties.Delegates

private const val TYPE = "param1"
/**
 * Bundle key for aid; newInstance stores an empty string when no aid is given.
 */
private const val AID = "param2"

/**
 * Use the [WebChildFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WebChildFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener,
    SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, IWebChildView {

    private var type: String? = null
    private var aid: String? = null
    var presenter: WebChildPresenter by Delegates.notNull()
    var adapter: WebAdapter by Delegates.notNull()
    /**
     * The last page number the server reported. It starts at 1, and load-more requests page + 1.
     */
    var page = 1

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param type type.
         * @param aid aid.
         * @return A new instance of fragment WebChildFragment.
         */
        @JvmStatic
        fun newInstance(type: String, aid: String = "") =
            WebChildFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE, type)
                    putString(AID, aid)
                }
            }
    }

    override fun initView() {
        adapter = WebAdapter(mActivity)
        rcWeb.layoutManager = LinearLayoutManager(mActivity)
        adapter.setOnItemClickListener(this)
        adapter.bindToRecyclerView(rcWeb)
        adapter.setOnLoadMoreListener(this, rcWeb)
        srNews.setOnRefreshListener(this)
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getString(TYPE)
            aid = it.getString(AID)
        }
    }

    override fun initLayout() = R.layout.fragment_web_child

    override fun initData() {
        // Created in initData, so onRefresh and onLoadMoreRequested must not run before it.
        presenter = WebChildPresenter(this, this)
        srNews.isRefreshing = true
        onRefresh()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val intent = Intent(mActivity, WebDetailActivity::class.java)
        // A null id is sent as 0.
        intent.putExtra("id", this.adapter.data[position].id ?: 0)
        startActivity(intent)
    }

    override fun onRefresh() {
        // Stops a scroll to the bottom from asking for the next page while page 1 is loading.
        adapter.setEnableLoadMore(false)
        presenter.findNews(1, type, aid)
    }

    override fun onLoadMoreRequested() {
        // Stops a swipe refresh while the next page is loading, so the two requests cannot cross.
        srNews.isEnabled = false
        presenter.findNews(page + 1, type, aid)
    }

    override fun findNewsSuccess(result: PageEntity<NewEntity>) {
        srNews.isRefreshing = false
        srNews.isEnabled = true
        adapter.loadMoreComplete()
        // Taken from the response rather than the request, so a reply of page 1 always resets the
        // list.
        page = result.page
        if (page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: mutableListOf())
        } else {
            adapter.addData(result.data ?: mutableListOf())
        }
        // For example, with max 3 and page 3, loadMoreEnd shows the end footer and no further
        // pages are requested.
        if (result.max <= result.page) {
            adapter.loadMoreEnd()
        }
    }

    override fun findNewsError(page: Int) {
        // page is the page that was requested, not the field of the same name.
        MLogger.e("findNewsError $page")
        srNews.isRefreshing = false
        srNews.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        if (page == 1) {
            // The empty layout is set only when the first page fails.
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }

}
