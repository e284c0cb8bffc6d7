/*
 * Requests one page of complaint records for the complaint list fragment and routes the outcome to
 * its view. The observer turns the paged response into one of two callbacks, success with the
 * whole PageEntity or error with the page number. A request failure runs the base observer's own
 * error handling before the view is told.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplainStatedEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.message.ComplaintListFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintListView

class ComplaintListPresenter(
    fragment: ComplaintListFragment,
    val iview: IComplaintListView
) : BasePresenter<ComplaintListFragment, IComplaintListView>(fragment, iview) {

    /**
     * Each call issues a fresh request for the given page. Nothing here tracks or cancels earlier
     * page requests.
     */
    fun findInformation(page: Int) {
        HttpRxObservable.getObservable(
            ApiUtils.complainApi.findInformation(page),
            activity
        ).subscribe(object :
            HttpRxObserver<HttpResponse<PageEntity<ComplainStatedEntity>>>(
                "findInformationApi",
                iview,
                false
            ) {
            // After the isNullOrEmpty check, the !! cannot throw, because a null result already
            // went to the error branch.
            override fun onSuccess(response: HttpResponse<PageEntity<ComplainStatedEntity>>) {
                // A missing result or a missing or empty data list counts as "nothing found" here,
                // and that reports findInformationError for this page. Any other result goes to
                // findInformationSuccess.
                if (response.result?.data.isNullOrEmpty()) iview.findInformationError(page)
                else iview.findInformationSuccess(response.result!!)
            }

            // The view is told which page failed.
            override fun onError(e: ApiException) {
                // The base handler runs first, then the view callback. Removing this call would
                // skip whatever handling HttpRxObserver applies to errors.
                super.onError(e)
                iview.findInformationError(page)
            }
        })
    }
}
