/*
 * Loads a comment by id through findNewsCommentMore and posts replies through addNewsReply,
 * passing each non-null result to the view. Neither method checks its input or overrides onError,
 * so failures reach only HttpRxObserver's default handling. A successful response whose result is
 * null is dropped, and the view gets no callback for it.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentDetailView

class WebCommentDetailPresenter(activity: WebCommentDetailActivity, val iview: IWebCommentDetailView) : BasePresenter<WebCommentDetailActivity, IWebCommentDetailView>(activity, iview) {

    fun initCommentData(commentId: Int) {
        HttpRxObservable
                .getObservable(
                        ApiUtils.mainApi.findNewsCommentMore(commentId),
                        activity
                )
                .subscribe(object : HttpRxObserver<HttpResponse<CommentEntity>>(
                        tag = "findNewsCommentMoreApi",
                        view = iview,
                ) {


                    override fun onSuccess(response: HttpResponse<CommentEntity>) {
                        // With a null result the view is not notified at all, so it keeps whatever
                        // it showed before.
                        if (response.result != null) {
                            iview.initCommentDataSuccess(response.result!!)
                        }
                    }
                })
    }

    fun addNewsReply(replyuserId: String?, commentId: Int?, content: String){
        HttpRxObservable
                .getObservable(
                        ApiUtils.mainApi.addNewsReply(commentId, replyuserId, content),
                        activity
                )
                .subscribe(object : HttpRxObserver<HttpResponse<ReplyEntity>>(
                        tag = "addNewsReplyApi",
                        view = iview,
                ){

                    override fun onSuccess(response: HttpResponse<ReplyEntity>) {
                        // Only a non-null ReplyEntity reaches the view; a null one ends the call
                        // silently.
                        if (response.result != null) {
                            iview.addNewsReplySuccess(response.result!!)
                        }
                    }

                })
    }

}
