/*
 * View contract with a callback whose AdEntity may be null, plus a timer trio: start, an update
 * that receives the seconds as a String, and finish.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.AdEntity

interface IComplaintPhoneView : IBaseView {
    fun success(result:AdEntity?)
    fun startTime()
    fun showTime(seconds: String)
    fun timeFinish()
}
