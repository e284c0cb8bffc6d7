/*
 * Loads the list of appeal reasons and turns both the success and the error paths into one of two
 * view calls: findAppealSuccess with a non-empty list, or findAppealError.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainAppealActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainAppealView

class ComplainAppealPresenter(activity: ComplainAppealActivity, val iview:IComplainAppealView)
    : BasePresenter<ComplainAppealActivity, IComplainAppealView>(activity, iview) {

    /**
     * 申诉理由查询
     */
    fun findAppeal() {
        val o = object : HttpRxObserver<HttpResponse<MutableList<AppealEntity>>>("findAppealApi", iview, false) {
            override fun onSuccess(response: HttpResponse<MutableList<AppealEntity>>) {
                // An empty list is treated as a failure, just like a null one, so
                // findAppealSuccess only ever gets at least one reason. For example, a result of
                // [] leads to findAppealError.
                if(response.result == null || response.result!!.isEmpty()) {
                    iview.findAppealError()
                } else {
                    iview.findAppealSuccess(response.result!!)
                }
            }
            // Overriding onError sends request failures to the same findAppealError callback, so
            // the view handles an empty answer and a failed request the same way.
            override fun onError(e: ApiException) {
                iview.findAppealError()
            }
        }
        HttpRxObservable.getObservable(ApiUtils.getComplainApi().findAppeal(), activity)
            .subscribe(o)
    }

}
