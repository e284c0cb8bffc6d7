/*
 * Change-password screen. The title bar's right-hand submit action passes the old and new
 * passwords to UserChangePasswordPresenter, and the presenter's success comes back through
 * IUserChangePasswordView's changePasswordSuccess, which shows a toast and closes the screen. The
 * presenter is assigned in initBundleData, and because of the Delegates.notNull delegate, reading
 * it before that throws IllegalStateException. A checkbox switches the new-password field between
 * masked and plain text.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.activity.user

import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.utils.DensityUtil
import com.pelralix.sleeper.qichezhuanye.App
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserChangePasswordView
import com.pelralix.sleeper.qichezhuanye.mvp.presenter.UserChangePasswordPresenter
import com.pelralix.sleeper.qichezhuanye.weight.TitleView
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_user_change_password.*

class UserChangePasswordActivity : BaseActivity() ,TitleView.TitleClickListener,
    CompoundButton.OnCheckedChangeListener, IUserChangePasswordView {

    var presenter: UserChangePasswordPresenter by Delegates.notNull()

    override fun getContentViewId(): Int {
        return R.layout.activity_user_change_password
    }

    override fun initBundleData() {
        presenter=UserChangePasswordPresenter(this,this)
    }

    override fun initView() {
        titleView.initTitle("修改密码",this)
        titleView.setRightText("提交",this)
        val drawable:Drawable = resources.getDrawable(R.drawable.select_show_password)
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the drawable's own
        // bounds, so they are set by hand here: 22 by 11 dp converted to pixels.
        drawable.setBounds(0,0,DensityUtil.dip2px(App.appInstance,22f),DensityUtil.dip2px(App.appInstance,11f))
        checkboxShow.setCompoundDrawables(drawable,null,null,null)
        checkboxShow.setOnCheckedChangeListener(this)

    }

    override fun onRightClick() {
        // No checks happen here; both strings go to the presenter exactly as typed, even when
        // empty.
        presenter.changePassword(etOldPwd.text.toString(),etNewPwd.text.toString())
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only the show-password checkbox is handled, and it affects only etNewPwd; etOldPwd keeps
        // whatever transformation the layout gives it.
        when(buttonView?.id){
            R.id.checkboxShow->{
                if(isChecked){//显示密码
                    // HideReturnsTransformationMethod shows the characters as typed instead of
                    // masking them.
                    etNewPwd.transformationMethod=HideReturnsTransformationMethod.getInstance()
                }else{//隐藏密码
                    etNewPwd.transformationMethod=PasswordTransformationMethod.getInstance()
                }
            }
        }
    }

    override fun changePasswordSuccess() {
        showToast("修改成功")
        finish()
    }
}
