/*
 * View contract for paged CommentEntity loading, plus add-reply and add-comment callbacks. The
 * reply callback also takes an Int position, and the load error callback receives only the page
 * number.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity

interface IWebCommentView : IBaseView {
    fun addNewsReplySuccess(result: ReplyEntity, position: Int)
    fun addNewsCommentSuccess(result: CommentEntity)
    fun findNewsCommentApiError(page: Int)
    fun findNewsCommentApiSuccess(result: PageEntity<CommentEntity>)
}
