/*
 * Shows a list of rank entries for the type passed to newInstance and opens a business page when a
 * row is tapped. Setup runs in the order initBundleData, initView, initData, and the first load
 * starts from initData through onRefresh. RankPresenter loads the list by type and reports back
 * through findRedBlackComplainSuccess or findRedBlackComplainError. A tap asks the presenter for
 * that row's business, and businessFirstSuccess then starts BusinessActivity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.fragment.rank

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.RankAdapter
import com.pelralix.sleeper.qichezhuanye.entity.BusinessEntity
import com.pelralix.sleeper.qichezhuanye.entity.RankEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.business.BusinessActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRankView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.RankPresenter
import kotlinx.android.synthetic.main.fragment_rank.*
import kotlin.properties.Delegates

/**
 * Bundle key that newInstance writes the type under and initBundleData reads it back from.
 */
private const val TYPE = "param1"

class RankFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener, IRankView,
    SwipeRefreshLayout.OnRefreshListener {

    private var type: String? = null
    /**
     * Delegates.notNull throws if read before the first assignment, so adapter is usable only
     * after initView and presenter only after initBundleData.
     */
    var adapter: RankAdapter by Delegates.notNull()
    var presenter: RankPresenter by Delegates.notNull()

    companion object {
        @JvmStatic
        fun newInstance(type: String) =
            RankFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE, type)
                }
            }
    }

    override fun initView() {
        adapter = RankAdapter(mActivity)
        rcRank.layoutManager = LinearLayoutManager(mActivity)
        rcRank.addItemDecoration(DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(rcRank)
        adapter.setOnItemClickListener(this)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    override fun initBundleData(savedInstanceState: Bundle?) {
        arguments?.let {
            type = it.getString(TYPE)
        }
        // Created here rather than in initData so it exists before onRefresh runs from initData.
        presenter = RankPresenter(this, this)
    }

    override fun initLayout() = R.layout.fragment_rank

    override fun initData() {
        // The spinner is turned on by hand because calling onRefresh directly does not show it;
        // the layout starts it by itself only on a user swipe.
        swipeRefreshLayout.isRefreshing = true
        onRefresh()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // position indexes the deduplicated list held by the adapter, so the id sent is the merged
        // entry's id.
        presenter.businessFirst(this.adapter.data[position].id)
    }

    override fun onRefresh() {
        // type stays null if the fragment was created without arguments.
        presenter.findRedBlackComplain(type)
    }

    override fun findRedBlackComplainSuccess(list: MutableList<RankEntity>) {
        // setNewData replaces the whole list, so each refresh shows only the latest merged result.
        adapter.setNewData(reduction(list))
        swipeRefreshLayout.isRefreshing = false
    }

    // Merges entries with the same id, keeping the first one and taking over any non-empty image
    private fun reduction(list: MutableList<RankEntity>): MutableList<RankEntity> {
        val list2 = mutableListOf<RankEntity>()
        for (entity1 in list) {
            var isDuplicate = false
            for (entity2 in list2) {
                // An entry with a null id never counts as a duplicate, so every such entry is
                // kept. For example, A(img empty), B, A(img x) gives A(img x), B. The image is
                // copied onto the kept object, which is also in the input list. If several later
                // duplicates have images, the last one wins.
                if (entity1.id?.equals(entity2.id) == true) {
                    isDuplicate = true
                    if (!TextUtils.isEmpty(entity1.img)) {
                        entity2.img = entity1.img
                    }
                }
            }
            if (!isDuplicate) {
                list2.add(entity1)
            }
        }
        return list2
    }

    override fun findRedBlackComplainError() {
        // The list already shown is left as it is and only the spinner stops.
        swipeRefreshLayout.isRefreshing = false
    }

    override fun businessFirstSuccess(result: BusinessEntity?) {
        // A null result becomes an empty BusinessEntity, so BusinessActivity always gets a value
        // under "business".
        goActivity(BusinessActivity::class.java, mapOf(Pair("business", result
            ?: BusinessEntity())))
    }
}
