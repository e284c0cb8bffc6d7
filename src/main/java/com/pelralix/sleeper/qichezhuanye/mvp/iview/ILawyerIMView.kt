/*
 * View contract whose single callback delivers a LawyerEntity together with a read-only
 * CommonEntity list in the same call.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity

interface ILawyerIMView:IBaseView {
    fun lawyerJIdSuccess(result: LawyerEntity, list: List<CommonEntity>)
}
