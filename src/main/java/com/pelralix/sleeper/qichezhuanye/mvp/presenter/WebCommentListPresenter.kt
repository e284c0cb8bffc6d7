/*
 * Loads one page of complaint comment replies for a message-list fragment and reports the outcome
 * to its view. findNewsReply gets the request from ApiUtils' main API, wraps it with
 * HttpRxObservable bound to the presenter's activity, and sends every response to either a success
 * callback or an error callback on the view.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.WebCommentListFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebCommentListView

class WebCommentListPresenter(fragment: WebCommentListFragment, val iview: IWebCommentListView) :
        BasePresenter<WebCommentListFragment, IWebCommentListView>(fragment, iview) {
    fun findNewsReply(page: Int) {
        HttpRxObservable
                .getObservable(ApiUtils.getMainApi().findComplainCommentReply(page), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<PageEntity<ComplaintCommentReplyEntity>>>("findComplaintCommentReplyApi", iview, false) {
                    override fun onSuccess(response: HttpResponse<PageEntity<ComplaintCommentReplyEntity>>) {
                        // A null result, null data and an empty data list all count as failure.
                        // For example, if page 4 comes back with zero rows, the view gets
                        // findNewsReplyError(4), the same call as for a network failure.
                        if (response.result?.data?.isNotEmpty() == true) iview.findNewsReplySuccess(response.result!!)
                        else iview.findNewsReplyError(page)

                    }

                    override fun onError(e: ApiException) {
                        // This does not call super.onError. It only hands the requested page back
                        // to the view.
                        iview.findNewsReplyError(page)
                    }
                })

    }
}
