/*
 * First step of filing a complaint: the user picks a region and enters a name, and both are stored
 * in a ComplainUpEntity that is passed on to ComplaintCompanyActivity. The region arrives from
 * PlacePicker through onChange, and the name is copied in only when the user moves on. Login is
 * checked each time the screen resumes.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint

import android.view.View

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.tools.picker.PlacePicker
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_complaint.*
import kotlin.properties.Delegates

class ComplaintActivity : BaseActivity(), TitleView.TitleClickListener, View.OnClickListener, PlacePicker.ChangePlaceListener {
    /**
     * Shared between the picker callback and the next step, so values set in onChange are kept
     * until the user presses next.
     */
    private val complaintUpData = ComplainUpEntity()
    var placePicker: PlacePicker by Delegates.notNull()
    override fun getContentViewId(): Int {
        return R.layout.activity_complaint
    }

    override fun initView() {
        titleView.initTitle("投诉", this)
        titleView.setRightText("下一步", this)
        tvPlace.setOnClickListener(this)
        ivPlace.setOnClickListener(this)
    }

    override fun initBundleData() {
        placePicker = PlacePicker(this, this)
    }

    override fun onResume() {
        super.onResume()
        if (SharePreferencesUtil.getUid().isBlank()) goActivity(LoginActivity::class.java)
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen runs onRestart before onResume, so if the user comes back from
        // login still without a uid, the screen closes.
        if (SharePreferencesUtil.getUid().isBlank()) finish()
    }

    override fun onRightClick() {
        // Both checks must pass. Since tvPlace is filled only by onChange, a blank tvPlace means
        // no region was chosen.
        if (DataVerification.Builder(this)
                        .checkBlank(tvPlace.text.toString(), "地区必选")
                        .checkBlank(etName.text.toString(), "姓名必填")
                        .getVerification()) {
            complaintUpData.name = etName.text.toString()
            goActivity(ComplaintCompanyActivity::class.java, mapOf(Pair("complaintUpData", complaintUpData)))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvPlace, R.id.ivPlace -> placePicker.showPickerView()
        }

    }

    override fun onChange(province: String, city: String, area: String) {
        complaintUpData.province = province
        complaintUpData.city = city
        complaintUpData.area = area
        // Shows the choice joined as province-city-area; for example, picks A, B and C display as
        // A-B-C.
        tvPlace.text = "$province-$city-$area"
    }
}
