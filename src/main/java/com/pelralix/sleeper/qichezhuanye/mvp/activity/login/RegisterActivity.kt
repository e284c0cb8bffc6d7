/*
 * Registration screen whose flow depends on the intent's "type" extra: with -1 it hands phone,
 * code and password to the presenter to register, and with any other value it checks the code and
 * phone on the screen before opening the second merchant step. getCodeSuccess stores the code and
 * phone that the merchant branch later compares against. startTime, showTime and timeFinish
 * disable the get-code button, show a countdown on it and then re-enable it. A checkbox switches
 * the password field between hidden and plain text.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CompoundButton
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.DataCheck
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRegisterView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.RegisterPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlinx.android.synthetic.main.activity_register.*
import kotlin.properties.Delegates

/**
 * 注册界面
 */
class RegisterActivity: BaseActivity(), IRegisterView, View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    /**
     * -1 selects normal registration, and any other intent value selects the merchant flow.
     */
    var type :Int = -1
    /**
     * The notNull delegate throws if this is read before initBundleData assigns it, so clicks must
     * come after that call.
     */
    var presenter: RegisterPresenter by Delegates.notNull()
    /**
     * Stays empty until getCodeSuccess runs, and the merchant check rejects a blank code, so that
     * branch fails until a code has arrived.
     */
    var code: String = ""
    var phone = ""
    override fun initView() {
        type = intent.getIntExtra("type",-1)
        titleView.initTitle(if (type == -1) "注册" else "商户注册",this)
        tvRegister.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        checkboxShow.setOnCheckedChangeListener(this)
        val drawable = resources.getDrawable(R.drawable.select_show_password)
        // setCompoundDrawables draws nothing without explicit bounds, so the icon is sized here to
        // 22dp by 11dp.
        drawable.setBounds(0, 0, DensityUtil.dip2px(App.appInstance, 22F), DensityUtil.dip2px(App.appInstance, 11F))
        checkboxShow.setCompoundDrawables(drawable,null,null,null)
    }

    override fun initBundleData() {
        presenter = RegisterPresenter(this,this)
    }

    override fun getContentViewId(): Int = R.layout.activity_register

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvRegister -> {
                when(type){
                    -1 -> presenter.register(etPhone.text.toString(),etCode.text.toString(),etPassword.text.toString())
                    else ->{
                        // The entered phone must equal the one the code came with, so a code for
                        // phone A followed by typing phone B gives the failure toast.
                        if(!code.isNullOrBlank() && etCode.text.toString() == code && etPhone.text.toString() == phone){
                            if(DataCheck.checkPassword(etPassword.text.toString())){
                                goActivity(RegisterNextActivity::class.java,
                                        mapOf(Pair("phone" , phone),Pair("password",etPassword.text.toString())))
                                // Closing this screen keeps it off the back stack once the second
                                // step opens.
                                finish()
                            } else {
                                showToast("密码不能小于6位大于20位")
                            }
                        } else {
                            showToast("验证码手机号校验失败")
                        }
                    }
                }

            }
            R.id.tvGetCode -> {
                when(type)  {
                    -1 -> presenter.getCode(etPhone.text.toString())
                    else -> presenter.getServiceCode(etPhone.text.toString())
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id){
            R.id.checkboxShow ->{
                if(isChecked){
                    // Checked shows the password as plain text, and unchecked masks it again.
                    etPassword.transformationMethod = HideReturnsTransformationMethod
                            .getInstance()
                }else{
                    etPassword.transformationMethod = PasswordTransformationMethod
                            .getInstance()
                }
            }
        }
    }

    override fun getCodeSuccess(code: String,phone : String) {
        this.code = code
        this.phone = phone
    }

    override fun registerSuccess() {
        showToast("注册成功")
        finish()
    }

    override fun startTime() {
        tvGetCode.isEnabled = false
    }

    override fun showTime(seconds: String?) {
        // For example, seconds "59" shows "(59秒)".
        tvGetCode.text = "($seconds" + "秒)"
    }

    override fun timeFinish() {
        tvGetCode.text = "点击重试"
        tvGetCode.isEnabled = true
    }


}
