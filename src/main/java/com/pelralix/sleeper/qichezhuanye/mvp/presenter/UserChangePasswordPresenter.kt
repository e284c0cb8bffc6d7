/*
 * Changes the account password: both passwords are checked, each is hashed with MD5Util.md5, and
 * the pair is sent to updatePassword; on success the view's changePasswordSuccess is called.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserChangePasswordActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserChangePasswordView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

/**
 * 修改密码
 */
class UserChangePasswordPresenter(activity: UserChangePasswordActivity,//provider传递参数
                                  val iview: IUserChangePasswordView) : BasePresenter<UserChangePasswordActivity, IUserChangePasswordView>(activity, iview) {

    /**
     * 修改密码
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        // The same password rule is applied to the old and then the new password; if either fails,
        // no request is sent. Nothing here compares the two, so an unchanged password still goes
        // to the server.
        if (DataVerification.Builder(iview).password(oldPassword).password(newPassword).verification) {
            HttpRxObservable.getObservable(ApiUtils.getMainApi().updatePassword(MD5Util.md5(oldPassword), MD5Util.md5(newPassword)), getActivity()).subscribe(object : HttpRxObserver<HttpResponse<Any>>("updatePasswordApi", iview, true) {
                override fun onSuccess(response: HttpResponse<Any>) {
                    iview.changePasswordSuccess()
                }
            })
        }
    }
}
