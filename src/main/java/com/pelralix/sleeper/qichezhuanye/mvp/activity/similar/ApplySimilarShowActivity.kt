/*
 * Shows a convener's contact details. initBundleData creates the presenter and requests the record
 * for the intent's "bid", sending -1 when that extra is absent. The result arrives in
 * findCollectSuccess, which writes wxNumber into tvWx. The copy button puts tvWx's current text on
 * the clipboard.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.similar

import android.content.ClipData
import android.content.ClipboardManager
import android.text.SpannableString
import android.widget.TextView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ExamineEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IApplySimilarShowView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ApplySimilarShowPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView


class ApplySimilarShowActivity : BaseActivity(), IApplySimilarShowView {

    lateinit var presenter: ApplySimilarShowPresenter

    override fun initView() {
        findViewById<TitleView>(R.id.titleView)
                .initTitle("车型投诉召集人", this)

        // The text is read at tap time, so tapping before the result arrives copies the layout's
        // initial text.
        findViewById<TextView>(R.id.tvWxCopy).setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData
                            .newPlainText("Label",
                                    findViewById<TextView>(R.id.tvWx).text.toString()))
            showToast("复制成功")
        }
    }

    override fun initBundleData() {
        presenter = ApplySimilarShowPresenter(this, this)
        presenter.findCollect(intent.getIntExtra("bid", -1))
    }

    override fun findCollectSuccess(result: ExamineEntity) {
        findViewById<TextView>(R.id.tvWx).text = SpannableString(result.wxNumber)


    }

    override fun getContentViewId(): Int = R.layout.activity_apply_similar_show


}
