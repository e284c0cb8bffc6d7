/*
 * View contract for paged ComplaintCommentReplyEntity results: the success callback gets a
 * PageEntity, and the error callback gets only the Int page.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

interface IWebCommentListView : IBaseView {
    fun findNewsReplySuccess(result: PageEntity<ComplaintCommentReplyEntity>)
    fun findNewsReplyError(page: Int)
}
