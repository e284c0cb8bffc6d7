/*
 * View contract extending IBaseView with a single callback that receives one ExamineEntity result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ExamineEntity

interface IApplySimilarShowView:IBaseView {
    fun findCollectSuccess(result: ExamineEntity)
}
