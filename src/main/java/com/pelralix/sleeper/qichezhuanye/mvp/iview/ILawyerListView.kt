/*
 * View contract that pairs a success callback carrying a mutable LawyerEntity list with a
 * parameterless error callback.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity

interface ILawyerListView : IBaseView {
    fun findOnLineLawyerSuccess(result: MutableList<LawyerEntity>)
    fun findOnLineLawyerError()
}
