/*
 * View contract with two callbacks: one receives a ReplyEntity and the other a CommentEntity item,
 * each as a non-null value.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity

interface IWebCommentDetailView : IBaseView {

    fun addNewsReplySuccess(result: ReplyEntity)
    fun initCommentDataSuccess(item: CommentEntity)
}
