/*
 * Shows a paged complaint list with pull-to-refresh and load-more. onRefresh asks the presenter
 * for page 1 and onLoadMoreRequested asks for the next page. Both answers come back through
 * findComplainSuccess or findComplainError. While one kind of request runs, the other is switched
 * off. The type and bid arguments go unchanged into every request. The adapter must exist, via
 * initView, before initBundleData reads it, and the presenter is created in initData just before
 * the first refresh.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.index

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplaintAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintPresenter
import kotlinx.android.synthetic.main.fragment_complaint.*
import kotlin.properties.Delegates

/**
 * Bundle key for the type argument; BID below is the key for the bid argument.
 */
private const val TYPE = "param1"

private const val BID = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ComplaintFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ComplaintFragment : BaseFragment(),BaseQuickAdapter.RequestLoadMoreListener,
    IComplaintView, SwipeRefreshLayout.OnRefreshListener {

    private var type: String = "1"
    private var bid: String = ""

    /**
     * Delegates.notNull throws if these are read before they are assigned.
     */
    var adapter: ComplaintAdapter by Delegates.notNull()
    var presenter: ComplaintPresenter by Delegates.notNull()
    /**
     * Holds the last page number reported by the server, not the last one requested.
     */
    private var page = 1

    override fun initView() {
        adapter = ComplaintAdapter(mActivity)
        rcComplaint.layoutManager = LinearLayoutManager(mActivity)
        adapter.bindToRecyclerView(rcComplaint)
        adapter.setOnLoadMoreListener(this,rcComplaint)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        arguments?.apply {
            type = getString(TYPE) ?: "1"
            bid = getString(BID) ?: ""
        }
        // A blank bid, such as the default from newInstance, sets similarVis to true.
        adapter.similarVis = bid.isBlank()
    }

    override fun initData() {
        swipeRefreshLayout.isRefreshing = true
        presenter = ComplaintPresenter(this,this)
        onRefresh()
    }

    override fun onRefresh() {
        // Stops the load-more footer from firing while page 1 is reloading.
        adapter.setEnableLoadMore(false)
        page = 1
        presenter.findComplain(page,type,bid)
    }

    override fun onLoadMoreRequested() {
        // Stops a pull-to-refresh from starting while the next page is loading.
        swipeRefreshLayout.isEnabled = false
        presenter.findComplain(page+1,type,bid)
    }

    override fun findComplainSuccess(result: PageEntity<ComplaintEntity>) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // Taking the page from the reply means that after page 2 arrives, the next load-more asks
        // for page 3.
        page = result.page
        // Page 1 replaces the list, and a null data list becomes an empty one.
        if (page == 1){
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        }else{
            adapter.addData(result.data ?: arrayListOf())
        }
        // For example, max 3 and page 3 show the end footer, so no further page is requested.
        if (result.max <= result.page){
            adapter.loadMoreEnd()
        }

    }

    override fun findComplainError(current: Int) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading()) adapter.loadMoreFail() else adapter.loadMoreComplete()
        // page is still 1 after a failed first load or a failed refresh, so the empty layout is
        // set.
        if (page == 1)
            adapter.setEmptyView(R.layout.layout_empty)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_complaint
    }

    companion object {

        /**
         * bid defaults to blank when omitted.
         */
        @JvmStatic
        fun newInstance(type: String, bid: String = "") =
            ComplaintFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE, type)
                    putString(BID, bid)
                }
            }
    }
}
