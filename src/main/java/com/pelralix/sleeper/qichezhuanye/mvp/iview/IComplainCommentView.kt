/*
 * View contract for paged ComplaintCommentEntity loading, plus add-reply and add-comment
 * callbacks. The reply callback also takes an Int position, and the load error callback receives
 * only the page number instead of a result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity

interface IComplainCommentView : IBaseView {
    fun addComplainReplySuccess(result: ComplaintCommentReplyEntity, position: Int)
    fun addComplainCommentSuccess(result: ComplaintCommentEntity)
    fun findComplainCommentApiError(page:Int)
    fun findComplainCommentApiSuccess(result: PageEntity<ComplaintCommentEntity>)
}
