/*
 * View contract with one callback that receives a CollectHomePageEntity result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.CollectHomePageEntity

interface ISimilarView:IBaseView {
    fun initDataSuccess(result: CollectHomePageEntity)
}
