/*
 * View contract for paged NewEntity results: the success callback gets a PageEntity, and the error
 * callback gets only the Int page.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

interface IWebChildView  : IBaseView{
    fun findNewsSuccess(result: PageEntity<NewEntity>)
    fun findNewsError(page: Int)
}
