/*
 * Runs the password-reset flow in two calls. getCode requests a verification code for a phone
 * number and starts the view's countdown, and updatePwd then submits phone, code and new password.
 * Each method checks its inputs through DataVerification first and sends nothing if the check
 * fails. Only success is handled here; failures are left to the HttpRxObserver base class.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.ForgetPwdActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IForgetPwdView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

/*
*class：忘记密码
*/
class ForgetPwdPresenter(activity: ForgetPwdActivity, val iview: IForgetPwdView) : BasePresenter<ForgetPwdActivity, IForgetPwdView>(activity, iview) {

    fun updatePwd(phone: String, code: String, pwd: String) {
        // Phone, code and password are all checked in one chain; when getVerification returns
        // false, no request is made.
        if (DataVerification.Builder(iview).phone(phone).code(code).password(pwd).getVerification()) {
            val o = object : HttpRxObserver<HttpResponse<Any>>("updatePwdApi", iview, true) {
                override fun onSuccess(response: HttpResponse<Any>) {
                    iview.updateSuccess()
                }
            }
            // The password goes through MD5Util.md5 before sending, so the raw pwd is never part
            // of the request.
            HttpRxObservable.getObservable(ApiUtils.loginApi.forgetPassword(phone, code, MD5Util.md5(pwd)), activity).subscribe(o)
        }
    }

    fun getCode(phone: String) {
        if (DataVerification.Builder(iview).phone(phone).getVerification()) {
            val o = object : HttpRxObserver<HttpResponse<Any>>("registerCodeApi", iview, true) {
                override fun onSuccess(response: HttpResponse<Any>) {
                    // startTime runs only after the server accepts the request, so a failed send
                    // does not start the countdown.
                    iview.startTime()
                }
            }
            // The code request goes through complainApi rather than loginApi, with the phone as
            // its only parameter.
            HttpRxObservable.getObservable(ApiUtils.complainApi.getCode(phone), activity).subscribe(o)
        }
    }

}
