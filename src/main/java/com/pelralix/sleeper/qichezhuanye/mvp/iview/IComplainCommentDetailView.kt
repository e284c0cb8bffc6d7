/*
 * View contract with two callbacks: one receives a ComplaintCommentReplyEntity and the other a
 * ComplaintCommentEntity item, each as a non-null value.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.iview

import com.pelralix.sleeper.mts.base.IBaseView
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity

interface IComplainCommentDetailView : IBaseView {

    fun addComplaintReplySuccess(result: ComplaintCommentReplyEntity)
    fun initCommentDataSuccess(item: ComplaintCommentEntity)
}
