/*
 * View contract with a parameterless finish callback and a details pair made of a parameterless
 * error callback and a ComplainDetailEntity success callback.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplainDetailEntity

interface IComplainDetailView : IBaseView {
    fun finishComplainSuccess()
    fun detailsComplainError()
    fun detailsComplainSuccess(result: ComplainDetailEntity)
}
