/*
 * Change-bound-phone screen driven by UserChangePhonePresenter. The code button inside
 * EditGetCodeLinear asks the presenter for a verification code for the typed phone. The startTime
 * callback from IUserChangePhoneView starts that button's countdown. The title bar's submit sends
 * phone, code and password for the update, and updatePhoneSuccess closes the screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserChangePhoneView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.UserChangePhonePresenter
import com.pelralix.sleeper.qichezhuanye.weight.EditGetCodeLinear
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_user_change_phone.*

class UserChangePhoneActivity : BaseActivity(),TitleView.TitleClickListener, IUserChangePhoneView
    , EditGetCodeLinear.OnBindCodeClickListener {

    var presenter:UserChangePhonePresenter by Delegates.notNull()

    override fun getContentViewId(): Int {
        return R.layout.activity_user_change_phone
    }

    override fun initBundleData() {
        presenter=UserChangePhonePresenter(this,this)
    }

    override fun initView() {
        titleView.initTitle("修改绑定手机",this)
        titleView.setRightText("提交",this)
        etGetCodeLinear.bindGetCode(this)
    }

    override fun onRightClick() {
        // All three values are sent as typed, even empty; getCode reads the code from the same
        // widget that owns the code button.
        presenter.updatePhone(etPhone.text.toString(),
            etGetCodeLinear.getCode(),etPassword.text.toString())
    }

    override fun onCodeClick() {//获取验证码
        presenter.getCode(etPhone.text.toString())
    }

    // The countdown does not start on the tap in onCodeClick; it starts only when this view
    // callback is invoked.
    override fun startTime() {
        etGetCodeLinear.timeChangeStart(this)
    }

    override fun updatePhoneSuccess() {
        showToast("修改成功")
        finish()
    }
}
