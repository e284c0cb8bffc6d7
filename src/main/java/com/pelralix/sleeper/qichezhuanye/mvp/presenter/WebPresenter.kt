/*
 * Requests the list of LawyerEntity records from the edit endpoint for the main web fragment and
 * hands them to IWebView on success.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.WebFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebView

class WebPresenter(fragment: WebFragment, val iview: IWebView) : BasePresenter<WebFragment, IWebView>(fragment, iview) {

    fun findEdit() {
        HttpRxObservable
                .getObservable(ApiUtils.getMainApi().findEditApi(), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<List<LawyerEntity>>>("findEditApi", iview, true) {
                    override fun onSuccess(response: HttpResponse<List<LawyerEntity>>) {
                        // A null result is replaced by an empty ArrayList, so findEditSuccess
                        // always gets a list and never null. No onError override exists here, so
                        // failures get only the base observer's handling.
                        iview.findEditSuccess(response.result ?: arrayListOf())
                    }
                })
    }
}
