/*
 * View contract for paged ComplainStatedEntity results: the success callback gets a PageEntity,
 * and the error callback gets only the Int page.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplainStatedEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

interface IComplaintListView:IBaseView {
    fun findInformationSuccess(result: PageEntity<ComplainStatedEntity>)
    fun findInformationError(page: Int)
}
