/*
 * View contract for paged ComplaintEntity results, where the error callback receives an Int named
 * current rather than a result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

interface IComplaintView : IBaseView {
    fun findComplainSuccess(result: PageEntity<ComplaintEntity>)
    fun findComplainError(current: Int)
}
