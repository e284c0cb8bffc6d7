/*
 * Resets a password with a phone verification code. Tapping the code button sends the typed phone
 * number to ForgetPwdPresenter, which calls startTime back to start the widget's countdown. The
 * title's right action submits the phone, code and new password, and updateSuccess shows a toast
 * and closes the screen.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.login

import android.widget.EditText
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IForgetPwdView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.ForgetPwdPresenter
import com.pelralix.sleeper.qichezhuanye.weight.EditGetCodeLinear
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlin.properties.Delegates

class ForgetPwdActivity : BaseActivity(),TitleView.TitleClickListener,IForgetPwdView,EditGetCodeLinear.OnBindCodeClickListener{

    /**
     * This is a notNull delegate set in initBundleData; a click that reads it before then throws
     * IllegalStateException.
     */
    var presenter: ForgetPwdPresenter by Delegates.notNull()

    override fun getContentViewId(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun initView() {
        findViewById<TitleView>(R.id.titleView).initTitle("忘记密码",this)
        findViewById<TitleView>(R.id.titleView).setRightText("提交",this)
        findViewById<EditGetCodeLinear>(R.id.etGetCodeLinear).bindGetCode(this)
    }

    override fun initBundleData() {
        presenter = ForgetPwdPresenter(this,this)
    }

    override fun onRightClick() {
        // The values are read at click time and passed on untrimmed, so any checking is left to
        // the presenter.
        presenter.updatePwd(findViewById<EditText>(R.id.etPhone).text.toString(),findViewById<EditGetCodeLinear>(R.id.etGetCodeLinear).getCode(),findViewById<EditText>(R.id.etPassword).text.toString())
    }

    override fun onCodeClick() {
        presenter.getCode(findViewById<EditText>(R.id.etPhone).text.toString())
    }

    override fun startTime() {
        findViewById<EditGetCodeLinear>(R.id.etGetCodeLinear).timeChangeStart(this)
    }

    override fun updateSuccess() {
        showToast("修改成功")
        finish()
    }
}
