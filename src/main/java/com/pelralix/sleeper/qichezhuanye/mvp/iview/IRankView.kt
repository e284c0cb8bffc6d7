/*
 * View contract with a success callback carrying a mutable RankEntity list, a parameterless error
 * callback, and a separate callback whose BusinessEntity may be null.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.BusinessEntity
import com.pelralix.sleeper.qichezhuanye.entity.RankEntity

interface IRankView : IBaseView{
    fun findRedBlackComplainSuccess(list: MutableList<RankEntity>)
    fun findRedBlackComplainError()
    fun businessFirstSuccess(result: BusinessEntity?)
}
