/*
 * Finishes a complaint by collecting a phone number and verification code, after the other
 * complaint fields arrive as a parcelable extra. The presenter sends the code request and the
 * final submission. It reports back through startTime, showTime and timeFinish, which drive the
 * code button's countdown. On success it hands over the returned image, and this screen opens
 * ComplaintSuccessActivity with it.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.os.Parcelable
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.AdEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintPhoneView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ComplaintPhonePresenter
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complaint_phone.*
import kotlin.properties.Delegates

class ComplaintPhoneActivity : BaseActivity(), IComplaintPhoneView, TitleView.TitleClickListener {

    /**
     * Delegates.notNull throws if read before initBundleData assigns it, so both click handlers
     * depend on that assignment.
     */
    var presenter: ComplaintPhonePresenter by Delegates.notNull()

    var complaintUpData: ComplainUpEntity = ComplainUpEntity()


    override fun getContentViewId(): Int = R.layout.activity_complaint_phone

    override fun initView() {
        // Throws if the extra is absent or is not a ComplainUpEntity.
        complaintUpData = intent.getParcelableExtra<Parcelable>("complaintUpData") as ComplainUpEntity
        titleView.initTitle("投诉", this)
        titleView.setRightText("提交", this)
        tvGetCode.setOnClickListener {
            presenter.getCode(etPhone.text.toString())
        }
    }

    override fun initBundleData() {
        presenter = ComplaintPhonePresenter(this, this)
    }

    override fun onRightClick() {
        // Only when getVerification returns true are phone and code copied into the entity and
        // submitted; otherwise nothing is sent.
        if (
            DataVerification.Builder(this)
                .phone(etPhone.text.toString())
                .code(etCode.text.toString())
                .getVerification()
        ) {
            complaintUpData.phone = etPhone.text.toString()
            complaintUpData.code = etCode.text.toString()

            presenter.addComplaint(complaintUpData)
        }
    }

    override fun startTime() {
        // Stays disabled until timeFinish, blocking repeat code requests during the countdown.
        tvGetCode.isEnabled = false
    }

    override fun showTime(seconds: String) {
        tvGetCode.text = "(${seconds}秒)"
    }

    override fun timeFinish() {
        tvGetCode.text = "点击重试"
        tvGetCode.isEnabled = true
    }

    override fun success(result: AdEntity?) {
        // A null result or image passes "", which ComplaintSuccessActivity treats as no ad.
        goActivity(ComplaintSuccessActivity::class.java, mapOf("ad" to (result?.img ?: "")))
    }

}
