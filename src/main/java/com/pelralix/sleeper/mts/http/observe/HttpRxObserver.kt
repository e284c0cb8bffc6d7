/*
 * Base RxJava observer for HTTP calls that drives an optional IBaseView. onSubscribe checks
 * connectivity, shows the loading views and registers the Disposable under a tag in
 * RxActionManagerImpl. onNext or onError then closes those views, unregisters the tag and passes
 * the result to onSuccess or to the ApiException overload of onError. The isNext flag links onNext
 * and onComplete, so a stream that ends without a value is reported as a cancel.
 */
package com.pelralix.sleeper.mts.http.observe

import android.os.Handler
import android.text.TextUtils
import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.base.BaseFragment
import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.exception.ExceptionEngine
import com.pelralix.sleeper.mts.http.network.LiveNetworkMonitor
import com.pelralix.sleeper.mts.http.retrofit.HttpRequestListener
import com.pelralix.sleeper.mts.http.retrofit.RxActionManagerImpl
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 自定义Observer
 */
abstract class HttpRxObserver<T> : Observer<T>, HttpRequestListener {

    /**
     * This is the key into RxActionManagerImpl; if it is left empty the request is never
     * registered, so cancel does nothing and isDisposed returns true.
     */
    private var mTag: String = ""
    var iBaseView: IBaseView? = null
    private var isLoading: Boolean = false
    private var isInit: Boolean = false
    private var isNext: Boolean = false

    constructor()

    constructor(tag: String) {
        mTag = tag
    }

    /**
     * Both flags default to false, so a caller that passes only a tag and a view gets no loading
     * views.
     */
    constructor(tag: String, view: IBaseView, isLoading: Boolean = false, isInit: Boolean = false) {
        mTag = tag
        iBaseView = view
        this.isLoading = isLoading
        this.isInit = isInit
    }


    override fun onError(e: Throwable) {
        iBaseView?.closeLoading()
        if (isInit)
            // Handler() uses the calling thread's Looper, and the init view closes 800 ms later.
            Handler().postDelayed({ iBaseView?.closeInitLoading() }, 800)
        RxActionManagerImpl.getInstance().remove(mTag)
        val msg: String
        when (e) {
            is ApiException -> {
                // After the smart cast, e is an ApiException, so this calls the protected overload
                // rather than this method again.
                onError(e)
                msg = e.msg
            }
            else -> {
                onError(ApiException(e, ExceptionEngine.UN_KNOWN_ERROR))
                msg = "网络错误"
            }
        }
        iBaseView?.showToast(msg)
    }

    override fun onComplete() {
        // A stream that completes without a value was cancelled (for example by the lifecycle
        // binding). Only a live BaseActivity or BaseFragment gets this, and it is reported as a
        // cancel error with code -1; after a value, onNext has already closed the loading views.
        if (isNext) return
        iBaseView?.apply {
            when (this) {
                is BaseActivity -> {
                    if (isDestroy) return
                }
                is BaseFragment -> {
                    if (isDestroyView) return
                }
                else -> return
            }
            iBaseView?.closeLoading()
            iBaseView?.closeInitLoading()
            onError(ApiException(-1, "取消"))
        }
    }


    override fun onNext(t: T) {
        // This is set first so that a later onComplete returns early instead of reporting a
        // cancel.
        isNext = true
        if (isLoading)
            iBaseView?.closeLoading()
        if (isInit)
            Handler().postDelayed({ iBaseView?.closeInitLoading() }, 1000)
        if (!TextUtils.isEmpty(mTag))
            RxActionManagerImpl.getInstance().remove(mTag)
        onSuccess(t)
    }

    override fun onSubscribe(d: Disposable) {
        if (!LiveNetworkMonitor().isConnected) {
            iBaseView?.showToast("网络状态错误")
            d.dispose()
            // The static type ApiException selects the protected overload, so the toast is not
            // shown twice and no loading view is closed, because none has been shown yet.
            onError(ApiException(403, "网络状态错误"))
        } else {
            if (isLoading)
                iBaseView?.showLoading()
            if (isInit)
                iBaseView?.initLoading()
            if (!TextUtils.isEmpty(mTag))
                RxActionManagerImpl.getInstance().add(mTag, d)
            onStart(d)
        }
    }


    override fun cancel() {
        if (!TextUtils.isEmpty(mTag)) {
            if (isLoading)
                iBaseView?.closeLoading()
            if (isInit)
                iBaseView?.closeInitLoading()
            // This hands the tag to the manager, which holds the Disposable stored in onSubscribe.
            RxActionManagerImpl.getInstance().cancel(mTag)
        }
    }


    protected open fun onError(e: ApiException) {}
    protected abstract fun onSuccess(response: T)
    protected open fun onStart(d: Disposable) {}

    fun isDisposed(): Boolean {
        return if (TextUtils.isEmpty(mTag))
            true
        else
            RxActionManagerImpl.getInstance().isDisposed(mTag)
    }
}
