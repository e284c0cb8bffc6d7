/*
 * Wraps an Observable of HttpResponse in a shared processing chain: each response is mapped
 * through ServerResultFunction, errors are replaced via HttpResultFunction, the work is subscribed
 * on the IO scheduler and results are delivered on the Android main thread. The public overloads
 * can also bind the stream to an Activity or Fragment lifecycle through RxLifecycle, either at the
 * provider's own end event or at a chosen event. A null provider falls back to the unbound private
 * chain.
 */
package com.pelralix.sleeper.mts.http.observe

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.pelralix.sleeper.mts.http.function.HttpResultFunction
import com.pelralix.sleeper.mts.http.function.ServerResultFunction
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.tools.logger.MLogger
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * RxJava订阅对象
 */
object HttpRxObservable {


    /**
     * 根据api返回结果产生被观察者
     * @param apiObservable api返回的原始被观察者
     */
    private fun <T> getObservable(apiObservable: Observable<HttpResponse<T>>): Observable<HttpResponse<T>> {
        // onErrorResumeNext comes after map so that failures thrown while mapping, as well as
        // upstream request errors, reach HttpResultFunction; observeOn comes last so the
        // subscriber's callbacks run on the main thread.
        return apiObservable.map(ServerResultFunction<T>())
            .onErrorResumeNext(HttpResultFunction())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 根据api返回结果产生被观察者
     * @param apiObservable api返回的原始被观察者
     * @param lifecycle     绑定的生命周期对象
     */
    @SuppressLint("CheckResult")
    fun <T> getObservable(apiObservable: Observable<HttpResponse<T>>,
                                   lifecycle: LifecycleProvider<*>?): Observable<HttpResponse<T>> {
        // With no provider the stream runs until it ends by itself; when bound, RxLifecycle ends
        // it with a completion and no value at the provider's matching end event, which
        // HttpRxObserver.onComplete reports as a cancel.
        return if (lifecycle == null) {
            getObservable(apiObservable)
        } else
            apiObservable.map(ServerResultFunction<T>())
                    .compose(lifecycle.bindToLifecycle())
                    .onErrorResumeNext(HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 根据api返回结果产生被观察者 {@link Activity}
     * @param apiObservable api返回的原始被观察者
     * @param lifecycle     绑定的生命周期对象
     */
    @SuppressLint("CheckResult")
    fun <T> getObservable(apiObservable: Observable<HttpResponse<T>>,
                                   lifecycle: LifecycleProvider<ActivityEvent>?,
                                   event: ActivityEvent): Observable<HttpResponse<T>> {
        // Unlike the generic overload, the stream ends at the given event, so ActivityEvent.PAUSE,
        // for example, ends it on pause rather than at destroy.
        return if (lifecycle == null) {
            getObservable(apiObservable)
        } else
            apiObservable.map(ServerResultFunction<T>())
                    .compose(lifecycle.bindUntilEvent(event))
                    .onErrorResumeNext(HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 根据api返回结果产生被观察者 {@link Fragment}
     * @param apiObservable api返回的原始被观察者
     * @param lifecycle     绑定的生命周期对象
     */
    @SuppressLint("CheckResult")
    fun <T> getObservable(apiObservable: Observable<HttpResponse<T>>,
                                   lifecycle: LifecycleProvider<FragmentEvent>?,
                                   event: FragmentEvent): Observable<HttpResponse<T>> {
        // This follows the same chain as the Activity overload, keyed to a FragmentEvent such as
        // DESTROY_VIEW.
        return if (lifecycle == null) {
            getObservable(apiObservable)
        } else
            apiObservable.map(ServerResultFunction<T>())
                    .compose(lifecycle.bindUntilEvent(event))
                    .onErrorResumeNext(HttpResultFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 显示请求参数
     */
    private fun showLog(request: Map<String, Any>?) {
        if (null == request || request.isEmpty())
            MLogger.e("[http request]:")
        // Gson turns the parameter map into JSON text, which MLogger logs at error level.
        MLogger.e("[http request]:" + Gson().toJson(request))
    }

}
