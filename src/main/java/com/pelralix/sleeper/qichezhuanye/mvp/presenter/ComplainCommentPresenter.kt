/*
 * Presenter for the complaint comment screen. It loads one page of a complaint's comments, posts a
 * new comment and posts a reply to a comment, each by wrapping a complainApi call with
 * HttpRxObservable bound to the activity and subscribing an HttpRxObserver that reports to
 * IComplainCommentView. Both posting methods run a blank-text check first and send nothing when it
 * fails.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainCommentActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainCommentView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class ComplainCommentPresenter(activity: ComplainCommentActivity, val iview: IComplainCommentView) : BasePresenter<ComplainCommentActivity, IComplainCommentView>(activity, iview) {

    fun findComplainComment(page: Int, complainId: Int) {
        HttpRxObservable.getObservable(ApiUtils.complainApi.findComplainComment(page, complainId), activity).subscribe(object : HttpRxObserver<HttpResponse<PageEntity<ComplaintCommentEntity>>>("findComplainCommentApi", iview) {
            override fun onSuccess(response: HttpResponse<PageEntity<ComplaintCommentEntity>>) {
                // The safe-call chain is true only when result and its data are non-null and data
                // has at least one item; for page 3 with an empty list the view gets
                // findComplainCommentApiError(3), not an empty success.
                if (response.result?.data?.isNotEmpty() == true) {
                    iview.findComplainCommentApiSuccess(response.result!!)
                } else {
                    iview.findComplainCommentApiError(page)
                }
            }

            override fun onError(e: ApiException) {
                // super.onError runs the base observer's handling before the view is told which
                // page failed.
                super.onError(e)
                iview.findComplainCommentApiError(page)
            }
        })
    }

    fun addComplainComment(text: String, complainId: Int) {
        // The request is only built and subscribed when verification passes.
        if (DataVerification.Builder(iview).checkBlank(text, "评论内容不能为空").verification) {
            HttpRxObservable.getObservable(ApiUtils.complainApi.addComplainComment(text, complainId), activity).subscribe(object : HttpRxObserver<HttpResponse<ComplaintCommentEntity>>("addComplainCommentApi", iview, true) {
                override fun onSuccess(response: HttpResponse<ComplaintCommentEntity>) {
                    // A null result tells the view nothing, and no onError is overridden here, so
                    // failures reach only the base observer.
                    if (response.result != null) {
                        iview.addComplainCommentSuccess(response.result!!)
                    }
                }
            })
        }
    }

    /**
     * position is never sent to the server; it is handed back with the reply so the view can match
     * it to the item at that index, while id and uid go out unchecked and may be null.
     */
    fun addComplainReply(id: Int?, uid: String?, text: String?, position: Int) {
        if (DataVerification.Builder(iview).checkBlank(text, "评论内容不能为空").verification) {
            HttpRxObservable.getObservable(ApiUtils.complainApi.addComplainCommentReply(id, uid, text), activity).subscribe(object : HttpRxObserver<HttpResponse<ComplaintCommentReplyEntity>>("addComplainReplyApi", iview, true) {
                override fun onSuccess(response: HttpResponse<ComplaintCommentReplyEntity>) {
                    if (response.result != null) {
                        iview.addComplainReplySuccess(response.result!!, position)
                    }
                }
            })
        }
    }

}
