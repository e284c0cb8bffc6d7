/*
 * View contract extending IBaseView with one parameterless success callback.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView

interface IApplySimilarView:IBaseView {
    fun addCollectSuccess()
}
