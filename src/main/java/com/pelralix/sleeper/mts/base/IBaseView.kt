package com.pelralix.sleeper.mts.base

/**
 * What every screen offers its presenter and HttpRxObserver.
 */
interface IBaseView {
    fun showToast(msg: String)
    fun showLoading()
    fun showLoading(msg: String)
    /**
     * closeLoading ends either form of showLoading.
     */
    fun closeLoading()
    fun initLoading()
    fun closeInitLoading()
    fun initError()
}
