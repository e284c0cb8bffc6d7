/*
 * View contract with three parameterless callbacks extending IBaseView.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IForgetPwdView : IBaseView {
    fun updateSuccess()
    fun startTime()
    fun onCodeClick()
}
