package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity

interface
/**
 * Appeal list view; the error callback takes no arguments, so a failure cannot say which request
 * failed.
 */
IComplainAppealView : IBaseView{
    fun findAppealError()
    fun findAppealSuccess(result: MutableList<AppealEntity>)
}
