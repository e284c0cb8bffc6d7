/*
 * View contract for paged ReplyEntity results: the success callback gets a PageEntity, and the
 * error callback gets only the Int page.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity

interface IComplaintCommentListView : IBaseView {
    fun findNewsReplySuccess(result: PageEntity<ReplyEntity>)
    fun findNewsReplyError(page: Int)
}
