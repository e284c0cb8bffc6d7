/*
 * Fetches one page of car brands, optionally filtered by a keyword, for the complaint company
 * screen. Each call sends a single request through HttpRxObservable bound to the activity. Its
 * observer sends non-empty pages to findBrandSuccess, and it sends empty pages and request errors
 * to findBrandError with the page that was asked for.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintCompanyActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintCompanyView

class ComplaintCompanyPresenter(
    activity: ComplaintCompanyActivity,
    val iview: IComplaintCompanyView
) : BasePresenter<ComplaintCompanyActivity, IComplaintCompanyView>(activity, iview) {

    /**
     * The keyword default means a caller can pass only a page. The keyword goes to the API
     * unchanged, with no trimming or check.
     */
    fun findBrand(page: Int, keyWord: String = "") {
        HttpRxObservable.getObservable(
            ApiUtils.complainApi.findBrand(page, keyWord),
            activity
        ).subscribe(object : HttpRxObserver<HttpResponse<PageEntity<BrandEntity>>>(
            "findBrandApi",
            iview,
            false
        ) {
            override fun onSuccess(response: HttpResponse<PageEntity<BrandEntity>>) {
                // Both conditions must hold, and the safe call already covers a null result. Null
                // data, an empty list or a null result all go to findBrandError, so the !! below
                // runs only on a non-null result.
                if (response.result != null && response.result?.data?.isNotEmpty() == true)
                    iview.findBrandSuccess(response.result!!)
                else iview.findBrandError(page)
            }

            // The failed page number is returned to the view, so page 2 failing calls
            // findBrandError(2).
            override fun onError(e: ApiException) {
                iview.findBrandError(page)
            }
        })
    }
}
