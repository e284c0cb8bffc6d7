/*
 * View contract with one callback that receives a read-only ComplaintEntity list.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity

interface ISearchView : IBaseView {
    fun search(result: List<ComplaintEntity>)
}
