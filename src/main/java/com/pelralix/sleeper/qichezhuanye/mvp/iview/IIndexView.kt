/*
 * View contract with one callback that receives an IndexExtity result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.IndexExtity

interface IIndexView : IBaseView {
    fun initDataSuccess(result:IndexExtity)
}
