/*
 * Shows one complaint's detail, loaded by the id from the starting Intent, and lets the user
 * append to it, close it, comment on it, look up similar companies or share it. Setup builds the
 * reply list and the click listeners, then the presenter fetches the detail. Its callbacks either
 * fill the views or only stop the refresh spinner. Each successful load rebinds the similar and
 * share buttons to that result, so they use the latest data. Closing goes through the presenter
 * and ends the screen on success.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.content.Intent
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.sharesdk.onekeyshare.OnekeyShare

import com.previewlibrary.ZoomMediaLoader
import com.pelralix.sleeper.mts.ContentValue
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.adapter.ComplainReplyAdapter
import com.pelralix.sleeper.qichezhuanye.entity.ComplainDetailEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.SimilarActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainDetailView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplainDetailPresenter
import com.pelralix.sleeper.qichezhuanye.util.MZoomMediaLoader
import kotlinx.android.synthetic.main.activity_complain_detail.*
import kotlin.properties.Delegates

class ComplainDetailActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, IComplainDetailView, View.OnClickListener {
    /**
     * Complaint id from the Intent; -1 means no id extra was passed.
     */
    var id: Int = -1
    /**
     * Delegates.notNull throws if this is read before initBundleData assigns it, so clicks and
     * refreshes depend on that assignment having run.
     */
    var presenter: ComplainDetailPresenter by Delegates.notNull()
    var adapter: ComplainReplyAdapter by Delegates.notNull()
    override fun getContentViewId(): Int {
        return R.layout.activity_complain_detail
    }

    override fun initView() {
        ZoomMediaLoader.getInstance().init(MZoomMediaLoader())
        titleView.initTitle("投诉编号" + intent.getStringExtra("number"), this)
        id = intent.getIntExtra("id", -1)
        // Without an id extra the activity is finished.
        if (id == -1) finish()

        swipeRefreshLayout.setOnRefreshListener(this)

        adapter = ComplainReplyAdapter(this)

        recyclerview.layoutManager = LinearLayoutManager(mContext)
        // Adds 8dp above the first reply and below the last. Because `when` takes the first match,
        // a single reply (position 0, itemCount 1) gets only the top gap.
        recyclerview.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                when (parent.getChildLayoutPosition(view)) {
                    0 -> outRect.top = DensityUtil.dip2px(mContext, 8F)
                    state.itemCount - 1 -> outRect.bottom = DensityUtil.dip2px(mContext, 8F)
                }
            }
        })
        adapter.bindToRecyclerView(recyclerview)

        tvAddComplain.setOnClickListener(this)
        tvFinishComplain.setOnClickListener(this)
        llComment.setOnClickListener(this)

    }

    override fun initBundleData() {
        presenter = ComplainDetailPresenter(this, this)
        // The first load passes true as the second argument, while pull-to-refresh uses the
        // presenter's default.
        presenter.detailsComplain(id, true)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tvAddComplain -> goActivity(ComplaintAppendActivity::class.java, mapOf(Pair("id", id)))
            R.id.tvFinishComplain -> presenter.finishComplain(id)
            R.id.llComment -> {
                val intent = Intent(mContext, ComplainCommentActivity::class.java)
                intent.putExtra("id", id)
                mContext.startActivity(intent)
            }
        }
    }


    override fun onRefresh() {
        presenter.detailsComplain(id)
    }


    override fun detailsComplainSuccess(result: ComplainDetailEntity) {
        // The append bar is shown only to the complaint's own user, and only while stated is 1 to
        // 3. A null stated counts as 0, so a null stated hides the bar, and so does a stated of 4.
        llAddComplain.visibility = if (ContentValue.UID == result.uid && (result.stated ?: 0) > 0 && (result.stated
                        ?: 0) < 4) View.VISIBLE else View.GONE
        swipeRefreshLayout.isRefreshing = false

        tvTitleDetail.text = result.title
        tvOther.text = "[投诉企业] ${result.bname}\n[投诉问题] ${result.problem}\n[投诉诉求] ${result.appealName}"
        adapter.setNewData(result.carComplainReply)

        //同类企业投诉查询
        llSimilar.setOnClickListener {
            // Opens the similar-company search keyed by this result's bid and bname. The listener
            // is replaced on each successful load.
            val intent = Intent(mContext, SimilarActivity::class.java)
            intent.putExtra("bid", result.bid)
            intent.putExtra("bname", result.bname)
            mContext.startActivity(intent)

        }

        //分享
        llShare.setOnClickListener {
            // Builds a share sheet for this complaint. The title link and the page link both carry
            // result.id, and the text falls back to fixed copy when content is null.
            val oks = OnekeyShare()
            oks.disableSSOWhenAuthorize()

            // 标题
            oks.setTitle(result.title.toString())
            // 标题跳转链接
            oks.setTitleUrl("https://www.autoportal.example/complaint_list_detail.html?id=${result.id}")
            // 分享文本，没有内容时使用默认文案
            oks.setText(result.content
                    ?: "示例网为您提供专业的车辆维权咨询，网站坚持为消费者提供一个公平、公正、公开的维权平台，帮助车主解决自己的爱车问题，让车主说出自己的心里话。")

            // 分享图片地址
            oks.setImageUrl("http://image.autoportal.example/images/a9a054db-61ec-4506-b36c-14e51f0e94e5.png")

            // 分享链接
            oks.setUrl("https://www.autoportal.example/complaint_list_detail.html?id=${result.id}")

            // 启动分享GUI
            oks.show(mContext)
        }
    }


    override fun detailsComplainError() {
        // On failure only the spinner is reset, so the views keep what the last successful load
        // showed.
        swipeRefreshLayout.isRefreshing = false
    }


    override fun finishComplainSuccess() {
        showToast("操作成功！")
        finish()
    }


}
