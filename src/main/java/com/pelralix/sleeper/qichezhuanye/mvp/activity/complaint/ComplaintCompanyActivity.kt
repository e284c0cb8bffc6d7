/*
 * Paged brand search that picks the brand for a complaint in progress. Pull-to-refresh and the
 * Enter key request page 1, and load-more requests page + 1. findBrandSuccess either replaces or
 * extends the list and records the page the server returned. Refresh and load-more each switch the
 * other off until a result or an error arrives. Tapping a row writes that brand into the
 * ComplainUpEntity passed in through the intent and forwards it to ComplaintEditActivity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.CompanyListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintCompanyView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintCompanyPresenter
import com.pelralix.sleeper.qichezhuanye.util.DrawableUtil
import kotlinx.android.synthetic.main.activity_complaint_company.*
import kotlin.properties.Delegates

class ComplaintCompanyActivity : BaseActivity(), IComplaintCompanyView, DrawableUtil.OnDrawableListener,BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener {

    override fun initView() {
        manager=getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val drawable_del = resources.getDrawable(R.mipmap.close_seo)
        // setCompoundDrawables draws with the drawable's existing bounds, so the clear icon is
        // first given a 12dp square.
        drawable_del.setBounds(0, 0, DensityUtil.dip2px(App.appInstance, 12f), DensityUtil.dip2px(App.appInstance, 12f))
        findViewById<AutoCompleteTextView>(R.id.edSeo).setCompoundDrawables(null, null, drawable_del, null)
        // This activity becomes the OnDrawableListener, and its onRight clears the search field.
        DrawableUtil(edSeo, this)
        adapter= CompanyListAdapter()
        rcCompany.layoutManager=LinearLayoutManager(mContext)
        rcCompany.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rcCompany)
        adapter.setOnItemClickListener(this)
        adapter.setOnLoadMoreListener(this,rcCompany)
        swipeRefreshLayout.setOnRefreshListener(this)
        edSeo.setOnKeyListener(this)
        ivBack.setOnClickListener { finish() }
    }

    override fun initBundleData() {
        // The non-null cast throws if the "complaintUpData" extra is missing.
        complaintUpData=intent.getParcelableExtra("complaintUpData") as ComplainUpEntity
        presenter= ComplaintCompanyPresenter(this,this)
        // Calling onRefresh directly does not show the spinner, so it is switched on here first.
        swipeRefreshLayout.isRefreshing=true
        onRefresh()
    }

    var adapter:CompanyListAdapter by Delegates.notNull()
    var manager:InputMethodManager by Delegates.notNull()
    /**
     * Holds the last page number reported by the server, not the one requested.
     */
    private var page=1
    private var presenter:ComplaintCompanyPresenter by Delegates.notNull()
    private var complaintUpData= ComplainUpEntity()
    /**
     * Holds the last query submitted with Enter and starts empty. Refresh and load-more reuse it,
     * so later pages match the same search.
     */
    private var searchInput=""

    override fun getContentViewId()= R.layout.activity_complaint_company

    override fun onLeft(v: View?, left: Drawable?) {

    }

    override fun onRight(v: View?, right: Drawable?) {
        // Clearing the text leaves searchInput unchanged, so a later refresh still uses the
        // previous query.
        edSeo.text.clear()

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // The shared entity is changed in place, so each tap overwrites bid and bname. A null id
        // becomes 0 and a null name becomes "".
        goActivity(ComplaintEditActivity::class.java, mapOf("complaintUpData" to complaintUpData.let { it.bid=this.adapter.data[position].id ?: 0;it.bname=this.adapter.data[position].name ?: "";it }))
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only Enter key-down with non-blank text starts a search. Returning false lets the event
        // continue to default handling.
        if (keyCode==KeyEvent.KEYCODE_ENTER){
            if (event?.action==KeyEvent.ACTION_DOWN){
                if(edSeo.text==null||edSeo.text!!.isBlank()){

                }else{
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(edSeo.applicationWindowToken, 0)
                    }
                    searchInput = edSeo.text.toString()
                    // a new search starts from the first page
                    presenter.findBrand(1, searchInput)
                }
            }

        }
        return false
    }

    override fun onRefresh() {
        // Load-more stays off while page 1 loads. findBrandSuccess or findBrandError turns it back
        // on.
        adapter.setEnableLoadMore(false)
        presenter.findBrand(1, searchInput)
    }

    override fun onLoadMoreRequested() {
        // Swipe stays off while the next page loads, so a refresh cannot run at the same time.
        swipeRefreshLayout.isEnabled = false
        presenter.findBrand(page + 1, searchInput)
    }

    override fun findBrandSuccess(result: PageEntity<BrandEntity>) {
        page = result.page
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        adapter.loadMoreComplete()
        // For example, result.page 1 replaces the list, while result.page 3 appends to it.
        if (result.page == 1) {
            adapter.setEnableLoadMore(true)
            adapter.setNewData(result.data ?: arrayListOf())
        } else {
            adapter.addData(result.data ?: arrayListOf())
        }
        // For example, max 5 with page 5 shows the end-of-list footer, and no further page is
        // requested.
        if (result.max <= result.page) {
            adapter.loadMoreEnd()
        }
    }

    override fun findBrandError(page: Int) {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.isEnabled = true
        // Load-more stays on: a failed next page shows the retry footer, a failed refresh turns
        // load-more back on.
        adapter.setEnableLoadMore(true)
        if (adapter.isLoading) adapter.loadMoreFail() else adapter.loadMoreComplete()
        // Here page is the page number of the request that failed.
        if (page == 1) {
            adapter.setEmptyView(R.layout.layout_empty)
        }
    }
}
