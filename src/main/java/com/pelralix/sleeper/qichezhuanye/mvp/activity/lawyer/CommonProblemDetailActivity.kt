/*
 * Shows the title and answer of the CommonEntity passed under "CommonEntity".
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import kotlinx.android.synthetic.main.activity_common_problem_detail.*

class CommonProblemDetailActivity : BaseActivity() {
    override fun initBundleData() {}
    override fun initView() {
        titleView.initTitle("常见问题", this)
        val commonEntity = intent.getParcelableExtra<CommonEntity>("CommonEntity")
        // finish() does not return, so the lines below still run and the ?. calls set both texts
        // to null.
        if (commonEntity == null) finish()
        tvTitle.text = commonEntity?.title
        tvMessage.text = commonEntity?.answer
    }

    override fun getContentViewId(): Int = R.layout.activity_common_problem_detail
}
