/*
 * Confirms a submitted complaint and offers a return to MainActivity. It shows an ad image only
 * when the "ad" extra holds text.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.MainActivity
import kotlinx.android.synthetic.main.activity_complaint_success.*

class ComplaintSuccessActivity : BaseActivity() {
    override fun initBundleData() {}
    override fun initView() {
        titleView.initTitle("投诉")

        tvBackMain.setOnClickListener {
            goActivity(MainActivity::class.java)
        }

        // A null, empty or whitespace-only extra skips the ad, matching the "" sent when no image
        // came back.
        if (!intent.getStringExtra("ad").isNullOrBlank()) {
            adLayout.setAdImgSrc(intent.getStringExtra("ad"))
        }

    }

    override fun getContentViewId(): Int = R.layout.activity_complaint_success
}
