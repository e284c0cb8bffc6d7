package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import androidx.recyclerview.widget.LinearLayoutManager
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.decoration.TopDecoration
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplainCommentAdapter
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_user_complaint.*

class UserComplaintActivity : BaseActivity() {

    var adapter: ComplainCommentAdapter by Delegates.notNull()

    override fun getContentViewId(): Int {
        return R.layout.activity_user_complaint
    }

    override fun initBundleData() {
    }

    override fun initView() {
        titleView.initTitle("编号", this)
        // tvTitle is the text inside titleView; this screen shrinks it to 12.
        tvTitle.setTextSize(12f)
        // The adapter is built with no data, so the list stays empty unless items are added to it
        // elsewhere.
        adapter = ComplainCommentAdapter(mContext)
        rcComplaintComment.layoutManager = LinearLayoutManager(mContext)
        // Adds an 18 dp gap above the first item of the comment list.
        rcComplaintComment.addItemDecoration(TopDecoration(18F, mContext))
        rcComplaintComment.adapter = adapter
    }
}
