/*
 * Fetches one news article's details by its id for the web detail activity and passes the
 * WebEntity to its view. If the server returns no entity, it calls the view's initError instead.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.WebEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.web.WebDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IWebDetailView

class WebDetailPresenter(activity: WebDetailActivity, val iview: IWebDetailView) : BasePresenter<WebDetailActivity, IWebDetailView>(activity, iview) {
    fun newsDetails(nid: Int) {
        HttpRxObservable
                .getObservable(ApiUtils.getMainApi().newsDetails(nid), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<WebEntity>>("newsDetailsApi", iview, false, true) {
                    override fun onSuccess(response: HttpResponse<WebEntity>) {
                        // Only a null result leads to initError here. Request failures go to
                        // HttpRxObserver's own onError, because this observer does not override
                        // it.
                        if (response.result != null) iview.newsDetailsSuccess(response.result!!)
                        else iview.initError()

                    }

                })

    }
}
