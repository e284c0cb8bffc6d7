/*
 * View contract for paged BrandEntity results: the success callback gets a PageEntity, and the
 * error callback gets only the Int page instead of a result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

/**
 * Description:投诉企业
 */

interface IComplaintCompanyView:IBaseView {
    fun findBrandSuccess(response: PageEntity<BrandEntity>)
    fun findBrandError(page: Int)
}
