/*
 * View contract that pairs a parameterless error callback with a success callback carrying a
 * mutable AppealEntity list.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity

interface IComplainAppealView : IBaseView{
    fun findAppealError()
    fun findAppealSuccess(result: MutableList<AppealEntity>)
}
