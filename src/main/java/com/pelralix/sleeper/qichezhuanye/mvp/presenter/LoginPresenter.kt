/*
 * Handles sign-in, either by phone and password or by a third-party account. Both paths show
 * loading and call the login API. On a non-null user, each path saves it in
 * SharePreferencesUtil.user and then calls loginSuccess. A null result changes nothing and makes
 * no view callback. Only the phone and password path runs local DataVerification checks, and it
 * reaches the network only when they pass.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.R
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.LoginActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILoginView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

/**
 * 登陆
 */
class LoginPresenter(activity: LoginActivity, val iview: ILoginView)
    : BasePresenter<LoginActivity, ILoginView>(activity, iview) {

    /**
     * 登录
     * phone：手机号
     * password：密码
     */
    fun login(phone: String, password: String) {
        // The request is sent only if the chained checks on the phone and the non-blank password
        // leave verification true.
        if (DataVerification
                        .Builder(iview)
                        .phone(phone)
                        .checkBlank(password, R.string.pwd_empty)
                        .verification) {
            iview.showLoading()
            // The password is sent as its MD5 hash, never as typed.
            HttpRxObservable.getObservable(ApiUtils.loginApi.login(phone, MD5Util.md5(password)), activity)
                    .subscribe(object : HttpRxObserver<HttpResponse<UserEntity>>("loginApi",iview) {
                        override fun onSuccess(response: HttpResponse<UserEntity>) {
                            if (response.result!=null){
                                // The user is stored before loginSuccess, so the saved user is
                                // already in place when the view reacts.
                                SharePreferencesUtil.user=response.result
                                iview.loginSuccess(response.result!!)
                            }
                        }
                    })
        }
    }
    /**
     * There are no local checks on this path: userId, userName and userIcon may be null and are
     * passed on unchanged, along with type.
     */
    fun loginOther(userId: String?, userName: String?, userIcon: String?,type: Int){
        iview.showLoading()
        HttpRxObservable.getObservable(ApiUtils.loginApi.loginOther(userId, userName, userIcon, type), activity)
                .subscribe(object :HttpRxObserver<HttpResponse<UserEntity>>("loginOtherApi",iview){
                    override fun onSuccess(response: HttpResponse<UserEntity>) {
                        if (response.result!=null){
                            SharePreferencesUtil.user=response.result
                            iview.loginSuccess(response.result!!)
                        }
                    }
                })
    }
}
