/*
 * View contract with a two-String callback that takes code first and phone second, three
 * parameterless callbacks, and a seconds update whose String may be null.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IRegisterView : IBaseView {
    fun getCodeSuccess(code: String, phone: String)
    fun registerSuccess()
    fun timeFinish()
    fun startTime()
    fun showTime(seconds: String?)
}
