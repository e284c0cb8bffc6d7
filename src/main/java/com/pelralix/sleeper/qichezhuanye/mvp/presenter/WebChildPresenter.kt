/*
 * Loads one page of news for the view, choosing the endpoint by whether aid is set. A null or
 * blank aid calls findNews(page, type); any other aid calls userNews(page, type, aid). Both
 * branches use the same tag and the same observer logic. A page with data goes to findNewsSuccess.
 * An empty page, a missing result or an error all call findNewsError(page), so the view handles an
 * empty page the same way as a failure.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.web.WebChildFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebChildView

class WebChildPresenter(fragment: WebChildFragment, val iview: IWebChildView) : BasePresenter<WebChildFragment, IWebChildView>(fragment, iview) {

    fun findNews(page: Int, type: String?, aid: String?) {
        // isNullOrBlank treats null, "" and " " alike, so each of these loads the general list
        // instead of the one for aid.
        if (aid.isNullOrBlank()) {
            HttpRxObservable
                    .getObservable(
                            ApiUtils.mainApi.findNews(page, type),
                            activity
                    )
                    .subscribe(object : HttpRxObserver<HttpResponse<PageEntity<NewEntity>>>(
                            tag = "findNewsApi",
                            view = iview
                    ) {
                        override fun onSuccess(response: HttpResponse<PageEntity<NewEntity>>) {
                            // The nullable chain needs == true. A null result, null data or an
                            // empty list all take the else branch; for example, page 3 with no
                            // items calls findNewsError(3).
                            if (response.result?.data?.isNotEmpty() == true) {
                                // The !! holds because the check above has just seen a non-null
                                // result.
                                iview.findNewsSuccess(response.result!!)
                            } else {
                                iview.findNewsError(page)
                            }
                        }

                        // The view gets the page number so it can reset refresh or load-more
                        // state for that page.
                        override fun onError(e: ApiException) {
                            // Calling super first keeps the base observer's error handling before
                            // the view is told which page failed.
                            super.onError(e)
                            iview.findNewsError(page)
                        }
                    })
        } else {
            // Same handling as the branch above; only the endpoint and the added aid differ.
            HttpRxObservable
                    .getObservable(
                            ApiUtils.mainApi.userNews(page, type, aid),
                            activity
                    )
                    .subscribe(object : HttpRxObserver<HttpResponse<PageEntity<NewEntity>>>(
                            tag = "findNewsApi",
                            view = iview
                    ) {
                        override fun onSuccess(response: HttpResponse<PageEntity<NewEntity>>) {
                            if (response.result?.data?.isNotEmpty() == true) {
                                iview.findNewsSuccess(response.result!!)
                            } else {
                                iview.findNewsError(page)
                            }
                        }

                        // Errors report the page number here too, so the view resets the same
                        // state whichever endpoint was used.
                        override fun onError(e: ApiException) {
                            super.onError(e)
                            iview.findNewsError(page)
                        }
                    })
        }
    }

}
