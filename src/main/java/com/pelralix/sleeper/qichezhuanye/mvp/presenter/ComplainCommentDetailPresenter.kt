/*
 * Drives a comment detail screen. initCommentData loads one complaint comment with its replies by
 * comment id, and addComplainReply posts a new reply and hands the created reply back to the view.
 * Each method builds its own observer and subscribes it through getObservable with the activity.
 * Only non-null results are passed on to the view.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainCommentDetailView

class ComplainCommentDetailPresenter(activity: ComplainCommentDetailActivity,
                                    val iview: IComplainCommentDetailView) :
    BasePresenter<ComplainCommentDetailActivity,IComplainCommentDetailView>(activity,iview) {

    /**
     * 初始化评论数据
     */
    fun initCommentData(commentId: Int) {
        // The entity comes from findAllCommentReply. A null result is ignored and produces no view
        // callback.
        val observer = object :HttpRxObserver<HttpResponse<ComplaintCommentEntity>>("findComplaintCommentMoreApi",iview,false,true){
            override fun onSuccess(response: HttpResponse<ComplaintCommentEntity>) {
                if(response.result!=null){
                    iview.initCommentDataSuccess(response.result!!)
                }
            }
        }
        HttpRxObservable.getObservable(ApiUtils.getComplainApi().findAllCommentReply(commentId),activity)
                .subscribe(observer)
    }

    /**
     * 添加评论回复
     */
    fun addComplainReply(uid:String?,commentId:Int,content:String){
       val o = object : HttpRxObserver<HttpResponse<ComplaintCommentReplyEntity>>("addComplaintReplyApi",iview,true){
            override fun onSuccess(response: HttpResponse<ComplaintCommentReplyEntity>) {
                // Only a non-null result reaches addComplaintReplySuccess, so the view can add the
                // returned reply directly. The content is passed through without any check in this
                // method.
                if(response.result!=null){
                    iview.addComplaintReplySuccess(response.result!!)
                }
            }
        }
        // The argument order is commentId, uid, content, unlike this method's uid, commentId,
        // content parameters. Swapping them to match would send the wrong values.
        HttpRxObservable.getObservable(ApiUtils.getComplainApi().addComplainCommentReply(commentId,uid,content),activity)
                .subscribe(o)
    }

}
