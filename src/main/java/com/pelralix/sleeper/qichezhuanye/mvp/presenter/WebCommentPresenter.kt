/*
 * Drives a news article's comment screen: it pages comments in, posts a new comment and posts a
 * reply to an existing comment. Each method sends one request from ApiUtils' main API through
 * HttpRxObservable bound to the presenter's activity, and reports back through IWebCommentView.
 * The methods share no state, so any call order works. Only findNewsComment sends failures to the
 * view itself; the two posting methods act only on a non-null result.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebCommentActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class WebCommentPresenter(activity: WebCommentActivity, val iview: IWebCommentView) : BasePresenter<WebCommentActivity, IWebCommentView>(activity, iview) {

    fun findNewsComment(page: Int, nid: Int) {
        HttpRxObservable
                .getObservable(ApiUtils.getMainApi().findNewsComment(page, nid), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<PageEntity<CommentEntity>>>("findNewsCommentApi", iview) {
                    override fun onSuccess(response: HttpResponse<PageEntity<CommentEntity>>) {
                        // Missing or empty data is handled like an error, and the requested page
                        // number is handed back. For example, page 2 with no rows leads to
                        // findNewsCommentApiError(2).
                        if (response.result?.data?.isNotEmpty() == true) iview.findNewsCommentApiSuccess(response.result!!)
                        else iview.findNewsCommentApiError(page)
                    }

                    override fun onError(e: ApiException) {
                        // The base observer's error handling runs first, and then the
                        // page-specific error callback on the view.
                        super.onError(e)
                        iview.findNewsCommentApiError(page)
                    }
                })
    }

    fun addNewsComment(comment: String, nid: Int) {
        // A request goes out only when the comment passes the blank check; otherwise the method
        // returns without sending anything.
        if (DataVerification.Builder(iview).checkBlank(comment, "评论内容不能为空").getVerification()) {
            HttpRxObservable
                    .getObservable(ApiUtils.getMainApi().addNewsComment(comment, nid), activity)
                    .subscribe(object : HttpRxObserver<HttpResponse<CommentEntity>>("addNewsCommentApi", iview, true) {
                        override fun onSuccess(response: HttpResponse<CommentEntity>) {
                            // A null result leaves the view untouched, so no success callback
                            // fires.
                            if (response.result != null) iview.addNewsCommentSuccess(response.result!!)
                        }
                    })
        }

    }

    /**
     * The nullable ids and the content go to the API without checks. The position is never sent;
     * it is only handed back with the new reply in addNewsReplySuccess.
     */
    fun addNewsReply(commentId: Int?, replyuserId: String?, content: String?, position: Int) {
        HttpRxObservable
                .getObservable(ApiUtils.getMainApi().addNewsReply(commentId, replyuserId, content), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<ReplyEntity>>("addNewsReplyApi", iview, true) {
                    override fun onSuccess(response: HttpResponse<ReplyEntity>) {
                        if (response.result != null) iview.addNewsReplySuccess(response.result!!, position)
                    }
                })
    }
}
