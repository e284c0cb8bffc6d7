/*
 * Shows a pull-to-refresh list of online lawyers and opens a chat screen for the tapped one.
 * initView builds the adapter and wires up the list and the refresh listener. initBundleData
 * creates the presenter, turns the spinner on and starts the first load through onRefresh.
 * LawyerListPresenter answers through findOnLineLawyerSuccess or findOnLineLawyerError, and both
 * of them turn the spinner off.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.LawyerListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILawyerListView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.LawyerListPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlin.properties.Delegates

class LawyerListActivity : BaseActivity() ,BaseQuickAdapter.OnItemClickListener, ILawyerListView,SwipeRefreshLayout.OnRefreshListener{

    override fun initView() {
        adapter = LawyerListAdapter(mContext)
        findViewById<TitleView>(R.id.titleView).initTitle("律师在线",this)
        findViewById<RecyclerView>(R.id.rcLawyer).addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rcLawyer).layoutManager = LinearLayoutManager(mContext)
        adapter.bindToRecyclerView(findViewById(R.id.rcLawyer))
        adapter.setOnItemClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_lawyer_list
    }

    /**
     * Both fields use notNull delegates. Reading one before it is assigned throws
     * IllegalStateException; adapter is set in initView and presenter in initBundleData.
     */
    var adapter: LawyerListAdapter by Delegates.notNull()
    var presenter: LawyerListPresenter by Delegates.notNull()

    override fun initBundleData() {
        presenter = LawyerListPresenter(this,this)
        // The spinner is switched on by hand because calling onRefresh directly is only a method
        // call and does not show it.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=true
        onRefresh()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A null id falls back to 0, so the chat id is the MD5 of the id's decimal text; for
        // example, id 12 hashes "12". The !! throws if the row itself is null.
        val cid = MD5Util.md5((this.adapter.data[position]!!.id?:0).toString())
        // A null name is sent as the text "null", because toString on a nullable value does not
        // throw.
        goActivity(LawyerIMActivity::class.java, mapOf(Pair("id",cid), Pair("name", this.adapter.data[position]!!.name.toString())))
    }

    override fun findOnLineLawyerSuccess(result: MutableList<LawyerEntity>) {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        adapter.setNewData(result)
    }

    override fun findOnLineLawyerError() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing=false
        // Rows from an earlier load stay in place, and the empty layout appears only while the
        // adapter holds no data.
        adapter.setEmptyView(R.layout.layout_empty)
    }

    override fun onRefresh() {
        presenter.findOnLineLawyer()
    }
}
