/*
 * Drives the change-phone screen: each method checks its input with DataVerification's builder
 * against the view and sends a request through HttpRxObservable bound to the activity only when
 * getVerification returns true. Asking for a code starts the view's countdown once the server
 * accepts the request. Submitting the change sends the password as an MD5 hash, then writes the
 * new number into the cached user in SharePreferencesUtil before telling the view. Neither
 * observer overrides onError, so failures go only to HttpRxObserver's own handling.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserChangePhoneActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserChangePhoneView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class UserChangePhonePresenter(activity: UserChangePhoneActivity, val iview: IUserChangePhoneView) : BasePresenter<UserChangePhoneActivity, IUserChangePhoneView>(activity, iview) {

    /**
     * 获取验证码
     */
    fun getCode(phone: String) {
        // When getVerification returns false the method returns without making any request.
        if (DataVerification.Builder(iview)
                .phone(phone).getVerification()) {
            HttpRxObservable
                    .getObservable(
                            ApiUtils.complainApi.getCode(phone),
                            activity
                    )
                    .subscribe(
                            object : HttpRxObserver<HttpResponse<Any>>(
                                    tag = "registerCodeApi",
                                    view = iview,
                            ) {
                                override fun onSuccess(response: HttpResponse<Any>) {
                                    // The countdown starts only after a successful response, so a
                                    // failed request leaves the button usable.
                                    iview.startTime()
                                }
                            }
                    )
        }
    }

    fun updatePhone(phone: String, code: String, password: String) {
        if (DataVerification.Builder(iview)
                .phone(phone)
                .code(code)
                .password(password)
                .getVerification()) {
            // The password goes to the server only as MD5Util.md5(password), never in plain form.
            HttpRxObservable
                    .getObservable(
                            ApiUtils.loginApi.updatePhone(phone, code, MD5Util.md5(password)),
                            activity
                    )
                    .subscribe(
                            object : HttpRxObserver<HttpResponse<Any>>(
                                    tag = "updatePhoneApi",
                                    view = iview,
                            ) {


                                override fun onSuccess(response: HttpResponse<Any>) {
                                    // With no cached user nothing is stored, but the view is still
                                    // told the update succeeded.
                                    SharePreferencesUtil.user?.let {
                                        it.phone = phone
                                        // Assigning the object back hands the changed user to the
                                        // property's setter instead of only changing the instance
                                        // in hand.
                                        SharePreferencesUtil.user = it
                                    }
                                    iview.updatePhoneSuccess()
                                }

                            })
        }
    }

}
