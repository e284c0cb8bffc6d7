/*
 * Report screen: the back button closes it, and submit only checks that the report text is not
 * empty, then shows a toast and closes. This code uses the text for nothing but that check.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import android.text.TextUtils
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import kotlinx.android.synthetic.main.activity_report_layout.*

class ReportActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_report_layout
    }

    override fun initBundleData() {}

    override fun initView() {
        back.setOnClickListener {
            finish()
        }
        tj.setOnClickListener {
            // TextUtils.isEmpty only tests for null or zero length, so input of just spaces passes
            // the check.
            if(TextUtils.isEmpty(aet.text.toString())){
                showToast("请输入举报内容")
                return@setOnClickListener
            }else{
                showToast("举报成功")
                finish()
            }
        }
    }
}
