/*
 * Drives the registration screen: each public method first runs its inputs through a
 * DataVerification builder chain and sends a request only when verification passes, then reports
 * back through IRegisterView. Registration sends the password through MD5Util.md5 rather than as
 * typed text. Both code requests start the same private countdown on success; it ticks on the main
 * thread and is bound to the activity's DESTROY event.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.RegisterActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRegisterView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 注册界面的逻辑处理
 */
class RegisterPresenter(activity: RegisterActivity,//provider传递参数
                        val iview: IRegisterView) : BasePresenter<RegisterActivity, IRegisterView>(activity, iview) {
    /**
     * Countdown length in seconds; startTime takes countTime + 1 ticks so the display runs from 60
     * down to 0 inclusive.
     */
    val countTime: Long = 60//程序可设置的倒计时时间

    /**
     * 注册
     */
    fun register(phone: String, code: String, password: String) {
        // Phone, code and password are checked in one chain; if any of them fails, no request is
        // made.
        if (DataVerification.Builder(iview).phone(phone).code(code).password(password).verification) {//数据验证
            HttpRxObservable.getObservable(ApiUtils.getLoginApi().register(phone, code, MD5Util.md5(password))
                    , getActivity()).subscribe(object : HttpRxObserver<HttpResponse<Any>>("registerApi", iview, true) {
                override fun onSuccess(response: HttpResponse<Any>) {
                    iview.registerSuccess()//注册成功
                }
            })
        }
    }

    /**
     * 获取验证码
     */
    fun getCode(phone: String) {
        // Only the phone is checked here, and the countdown starts only after the server accepts
        // the request, so a failed request starts no countdown.
        if (DataVerification.Builder(iview).phone(phone).verification) {//数据验证
            HttpRxObservable.getObservable(ApiUtils.getLoginApi().registerCode(phone)
                    , getActivity()).subscribe(object : HttpRxObserver<HttpResponse<Any>>("registerCodeApi", iview, true) {
                override fun onSuccess(response: HttpResponse<Any>) {
                    startTime()//启动定时器
                }
            })
        }
    }

    /**
     * 获取客服验证码
     */
    fun getServiceCode(phone: String) {
        if (DataVerification.Builder(iview).phone(phone).verification) {//数据验证
            HttpRxObservable.getObservable(ApiUtils.getLoginApi().registerServiceCode(phone)
                    , getActivity()).subscribe(object : HttpRxObserver<HttpResponse<String>>("getServiceCodeApi", iview, true) {
                override fun onSuccess(response: HttpResponse<String>) {
                    // A null result is passed on as an empty string, together with the phone the
                    // code was requested for.
                    iview.getCodeSuccess(response.result ?: "", phone)//成功
                    startTime()//启动定时器
                }
            })
        }
    }

    /**
     * 启动倒计时
     */
    private fun startTime() {
        // interval emits 0, 1, 2 … starting at once; mapped as countTime - n this gives 60, 59, …,
        // and take(61) stops after the 0, e.g. tick 60 maps to 0, which calls timeFinish.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())//使用android主线程
                .observeOn(AndroidSchedulers.mainThread())
                .map { aLong -> countTime - aLong }
                .compose<Long>(getActivity()?.bindUntilEvent<Long>(ActivityEvent.DESTROY))//生命周期与activity绑定
                .take(countTime + 1)
                .doOnSubscribe { iview.startTime() }
                .subscribe { aLong ->
                    iview.showTime(aLong.toString())
                    if (aLong == 0L) {
                        iview.timeFinish()
                    }
                }
    }
}
