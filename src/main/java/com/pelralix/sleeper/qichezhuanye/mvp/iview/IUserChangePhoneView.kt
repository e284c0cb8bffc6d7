/*
 * View contract with two parameterless callbacks extending IBaseView.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IUserChangePhoneView:IBaseView {
    fun updatePhoneSuccess()
    fun startTime()
}
