/*
 * Presenter for the complaint detail screen. It loads a complaint's detail and marks a complaint
 * finished, each through a complainApi call wrapped by HttpRxObservable, with an HttpRxObserver
 * that reports to IComplainDetailView.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplainDetailEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainDetailActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainDetailView

class ComplainDetailPresenter(activity: ComplainDetailActivity, val iview: IComplainDetailView) : BasePresenter<ComplainDetailActivity, IComplainDetailView>(activity, iview) {

    fun detailsComplain(id: Int, isInit: Boolean = false) {
        // isInit goes to the observer as its fourth argument and defaults to false; the third
        // argument is false here.
        HttpRxObservable.getObservable(ApiUtils.complainApi.detailsComplain(id), activity).subscribe(object : HttpRxObserver<HttpResponse<ComplainDetailEntity>>("detailsComplainApi", iview, false, isInit) {
            override fun onSuccess(response: HttpResponse<ComplainDetailEntity>) {
                if (response.result != null) {
                    iview.detailsComplainSuccess(response.result!!)
                }
            }

            // This override does not call super, so the base observer's error handling is skipped
            // and the view only gets detailsComplainError.
            override fun onError(e: ApiException) {
                iview.detailsComplainError()
            }
        })
    }

    fun finishComplain(id: Int) {
        // The tag repeats the one used by detailsComplain, and true shows the loading dialog,
        // unlike the detail load.
        HttpRxObservable.getObservable(ApiUtils.complainApi.completeComplain(id), activity).subscribe(object : HttpRxObserver<HttpResponse<Any>>("detailsComplainApi", iview, true) {
            // The response body is ignored; any successful completion is reported.
            override fun onSuccess(response: HttpResponse<Any>) {
                iview.finishComplainSuccess()
            }
        })
    }

}
