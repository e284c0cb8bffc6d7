/*
 * Earlier step of the complaint flow: it fills vehicle and purchase details into the
 * ComplainUpEntity received from the launching screen and forwards it to ComplaintContentActivity.
 * The model list is fetched for the entity's bid. Amount and date come from PickerUtil dialogs.
 * Questions and appeals come from child screens started with request codes 1902 and 1901.
 * onActivityResult turns each returned list into comma-joined ids, stored on the entity, and
 * comma-joined labels, which are shown. initBundleData reads complaintUpData.bid, so it relies on
 * initView having already replaced the default entity with the intent's one.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.pelralix.sleeper.mts.tools.picker.PickerUtil
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complaint_edit.*
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.properties.Delegates

/**
 * @Description: java类作用描述:编辑投诉信息界面
 */
class ComplaintEditActivity : BaseActivity(), TitleView.TitleClickListener, View.OnClickListener {


    /**
     * Assigned in initView; any click handler that uses it before then throws.
     */
    var pickerUtil: PickerUtil by Delegates.notNull()
    var complaintUpData = ComplainUpEntity()

    override fun initView() {
        // The assignment throws if the launching screen passed no "complaintUpData", so this screen
        // must always be started with it.
        complaintUpData = intent.getParcelableExtra<ComplainUpEntity>("complaintUpData")

        pickerUtil = PickerUtil(this)
        titleView.initTitle("投诉", this)
        titleView.setRightText("下一步", this)
        setDrawableAndBindClick(tvMoney)
        setDrawableAndBindClick(tvBuyTime)
        setDrawableAndBindClick(tvQuestion)
        setDrawableAndBindClick(tvAppeal)

        tvCompany.text = complaintUpData.bname
    }

    /**
     * Each selector row gets a 6x10 dp right arrow, and its clicks are routed to onClick below.
     */
    private fun setDrawableAndBindClick(textView: TextView) {
        textView.setOnClickListener(this)
        val drawableRight = resources.getDrawable(R.mipmap.arrow_right)
        drawableRight.setBounds(0, 0, DensityUtil.dip2px(App.appInstance, 6f), DensityUtil.dip2px(App.appInstance, 10f))
        textView.setCompoundDrawables(null, null, drawableRight, null)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_complaint_edit
    }

    override fun initBundleData() {


        // Loads the vehicle models for this entity's bid; the observer is created with a false
        // flag, which is passed straight to HttpRxObserver.
        HttpRxObservable.getObservable(
            ApiUtils.complainApi.findTypeByBid(complaintUpData.bid),
            this
        )
            .subscribe(object : HttpRxObserver<HttpResponse<List<String>>>("findInformationApi", this, false) {
                override fun onSuccess(response: HttpResponse<List<String>>) {
                    // tvModel only gets a click handler after this response arrives, so the picker
                    // always lists exactly the returned models.
                    tvModel.setOnClickListener {
                        // Only the third value from the picker callback is shown as the model.
                        pickerUtil.listPickerView(mContext, "车型", response.result) { first, second, third ->
                            tvModel.text = third
                        }
                    }
                }
            })

    }

    override fun onRightClick() {
        // The plate is checked first, then each required field; the distributor field is not
        // checked, so dealer may be stored empty.
        if (DataVerification.Builder(this)
                .isCarNum(etLicense.text.toString())
                .checkBlank(etMileage.text.toString(), "当前里程必填")
                .checkBlank(tvModel.text.toString(), "车型必填")
                .checkBlank(tvMoney.text.toString(), "消费金额必填")
                .checkBlank(tvBuyTime.text.toString(), "购买日期必填")
                .checkBlank(tvQuestion.text.toString(), "投诉问题必填")
                .checkBlank(tvAppeal.text.toString(), "投诉诉求必填")
                .verification) {
            complaintUpData.numberPlate = etLicense.text.toString()
            complaintUpData.mileage = etMileage.text.toString()
            complaintUpData.vehicleType = tvModel.text.toString()
            // This copies the same text the date picker wrote into buyTime, so both fields hold
            // one "yyyy-MM-dd" value.
            complaintUpData.purchaseTime = tvBuyTime.text.toString()
            complaintUpData.dealer = etDistributor.text.toString()
            complaintUpData.money = tvMoney.text.toString()

            goActivity(ComplaintContentActivity::class.java, mapOf("complaintUpData" to complaintUpData))
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvMoney -> {
                pickerUtil.sectionPickerView(
                    mContext,
                    "消费金额",
                    "万元",
                    1,
                    1000,
                    5
                ) { first, second, text ->
                    MLogger.e("$first  -  $second")
                    // Only the displayed text is kept; it is copied into money when the user moves
                    // to the next step.
                    tvMoney.text = text
                }
            }
            R.id.tvBuyTime -> {
                // With java.util.Date's year-offset and zero-based-month constructor, Date(0, 1,
                // 1) is 1 February 1900, so dates run from then to today.
                pickerUtil.datePicker(mContext, "购买日期", Date(0, 1, 1), Date()) { date ->
                    complaintUpData.buyTime = SimpleDateFormat("yyyy-MM-dd").format(date)
                    tvBuyTime.text = complaintUpData.buyTime
                }
            }
            R.id.tvQuestion -> {
                // 1902 marks the question result; onActivityResult matches on it.
                startActivityForResult(Intent(mContext, ComplainQuestionActivity::class.java), 1902)

            }
            R.id.tvAppeal -> {
                // 1901 marks the appeal result.
                startActivityForResult(Intent(mContext, ComplainAppealActivity::class.java), 1901)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results without data, leave the earlier selection and appealId
        // unchanged.
        if (requestCode == 1901 && resultCode == Activity.RESULT_OK && data != null) {

            val parcelableArrayListExtra = data.getParcelableArrayListExtra<AppealEntity>("appealList")
            val arrString = StringBuilder()
            val arrId = StringBuilder()
            for (appealEntity: AppealEntity in parcelableArrayListExtra) {
                arrString.append(appealEntity.text).append(",")
                arrId.append(appealEntity.id).append(",")
            }
            // Both builders get one comma per item, so checking the label builder is enough; ids 3
            // and 7 give "3,7," and become "3,7". An empty list leaves both strings empty.
            if (arrString.endsWith(",")) {
                arrString.deleteCharAt(arrString.lastIndex)
                arrId.deleteCharAt(arrId.lastIndex)
            }

            // A new selection replaces the previous appealId as a whole.
            complaintUpData.appealId = arrId.toString()
            tvAppeal.text = arrString

        }

        if (requestCode == 1902 && resultCode == Activity.RESULT_OK && data != null) {

            val parcelableArrayListExtra = data.getParcelableArrayListExtra<QuestionEntity>("questionList")
            val arrString = StringBuilder()
            val arrId = StringBuilder()
            for (questionEntity: QuestionEntity in parcelableArrayListExtra) {
                // Ids are appended before labels here, which is the reverse of the appeal loop;
                // the resulting strings are built the same way.
                arrId.append(questionEntity.id).append(",")
                arrString.append(questionEntity.text).append(",")
            }
            if (arrString.endsWith(",")) {
                arrString.deleteCharAt(arrString.lastIndex)
                arrId.deleteCharAt(arrId.lastIndex)
            }



            // A new selection replaces the previous problemId as a whole.
            complaintUpData.problemId = arrId.toString()
            tvQuestion.text = arrString
        }

    }



}
