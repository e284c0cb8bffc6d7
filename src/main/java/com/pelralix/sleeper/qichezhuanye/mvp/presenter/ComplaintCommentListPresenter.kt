/*
 * Loads one page of news replies and passes it to the complaint comment list view. The request is
 * built from the page number, then handed to the base presenter's activity, and the result comes
 * back through an anonymous observer. Both a failed request and a page with no data report
 * findNewsReplyError for that same page, so the view gets no other failure signal.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.ComplaintCommentListFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintCommentListView

class ComplaintCommentListPresenter(
    fragment: ComplaintCommentListFragment,
    val iview: IComplaintCommentListView
) : BasePresenter<ComplaintCommentListFragment, IComplaintCommentListView>(fragment, iview) {

    /**
     * The page number is sent as given and is reused in the error callback. For example, an empty
     * page 3 calls findNewsReplyError(3).
     */
    fun findNewsReply(page: Int) {
        HttpRxObservable.getObservable(
            ApiUtils.mainApi.findNewsReply(page),
            activity
        ).subscribe(object : HttpRxObserver<HttpResponse<PageEntity<ReplyEntity>>>(
            "findAppealApi",
            iview,
            false
        ) {

            override fun onSuccess(response: HttpResponse<PageEntity<ReplyEntity>>) {
                // A null result, a null data list and an empty list all fail this test. The !! on
                // the next line cannot throw, because a null result already took the else branch.
                if (response.result?.data?.isNotEmpty() == true)
                    iview.findNewsReplySuccess(response.result!!)
                else
                    iview.findNewsReplyError(page)
            }

            // Unlike ComplaintListPresenter, this override does not call super.onError, so only
            // the view callback runs.
            override fun onError(e: ApiException) {
                iview.findNewsReplyError(page)
            }

        })
    }
}
