/*
 * Lists CommonEntity items from the "list" extra in a vertical RecyclerView with dividers. Tapping
 * a row opens CommonProblemDetailActivity with that entity.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.CommonProblemListAdapter
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import kotlinx.android.synthetic.main.activity_common_problem_list.*
import kotlin.properties.Delegates

class CommonProblemListActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Throws if read before initView assigns it; onItemClick relies on initView having run.
     */
    var adapter: CommonProblemListAdapter by Delegates.notNull()

    override fun initBundleData() {}
    override fun initView() {
        var list = arrayListOf<CommonEntity>()
        // If the extra is missing, assigning null to the non-null list throws. The catch then
        // finishes the activity, but setup continues with the empty list.
        try {
            list = intent.getParcelableArrayListExtra<CommonEntity>("list")
        } catch (e: Exception) {
            finish()
        }
        titleView.initTitle("常见问题", this)

        adapter = CommonProblemListAdapter(list)
        adapter.setOnItemClickListener(this)

        rcCommonProblem.layoutManager = LinearLayoutManager(mContext)
        rcCommonProblem.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        // Attaching the adapter here is what makes the rows appear; the adapter's data is the list
        // passed at construction.
        adapter.bindToRecyclerView(rcCommonProblem)
    }

    override fun getContentViewId(): Int = R.layout.activity_common_problem_list

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The parameter named adapter shadows the field, so this.adapter is used. Position indexes
        // the list given at construction.
        goActivity(CommonProblemDetailActivity::class.java, mapOf("CommonEntity" to this.adapter.data[position]))
    }
}
