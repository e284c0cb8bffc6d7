/*
 * Loads one page of complaints for the complaint fragment and reports the result to
 * IComplaintView. findComplain builds a single observer and subscribes it to one of two endpoints,
 * chosen by bid, so both queries share the same success and failure handling. An empty page, a
 * null result and a request error all end in findComplainError with the requested page number.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.index.ComplaintFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintView

class ComplaintPresenter(fragment: ComplaintFragment, val iview: IComplaintView) : BasePresenter<ComplaintFragment, IComplaintView>(fragment, iview) {

    /**
     * current is the page number sent to the server and passed back to the view on any failure;
     * stated goes unchanged to either endpoint.
     */
    fun findComplain(current: Int, stated: String, bid: String) {
        val o = object : HttpRxObserver<HttpResponse<PageEntity<ComplaintEntity>>>("findComplainApi", iview, false) {
            override fun onSuccess(response: HttpResponse<PageEntity<ComplaintEntity>>) {
                // A page whose data list is null or empty counts as a failure: a request for page
                // 3 that returns zero items calls findComplainError(3), not findComplainSuccess.
                if (response.result != null && response.result?.data?.isNotEmpty() == true) {
                    iview.findComplainSuccess(response.result!!)
                } else
                    iview.findComplainError(current)
            }

            override fun onError(e: ApiException) {
                iview.findComplainError(current)
            }
        }
        // "-1" means no specific bid: query the current user's complaints
        if ("-1" == bid) {
            // bid is not sent on this path; only current and stated reach findUidComplain.
            HttpRxObservable.getObservable(ApiUtils.complainApi.findUidComplain(current, stated), activity).subscribe(o)
        } else {
            HttpRxObservable.getObservable(ApiUtils.complainApi.findComplain(current, stated, bid), activity).subscribe(o)
        }
    }


}
