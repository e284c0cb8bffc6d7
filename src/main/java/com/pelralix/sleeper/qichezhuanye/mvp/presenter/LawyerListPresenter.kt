/*
 * Asks the main API for the lawyers currently online and hands the outcome to the list view.
 * findOnLineLawyer's observer turns each reply into exactly one of two view callbacks: success
 * with a non-empty list, or the error callback for an empty list, a null list or a failed request.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerListActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILawyerListView

class LawyerListPresenter(activity: LawyerListActivity, val iview: ILawyerListView)
    : BasePresenter<LawyerListActivity, ILawyerListView>(activity, iview){
    fun findOnLineLawyer(){
        HttpRxObservable.getObservable(ApiUtils.mainApi.findOnLineLawyer(), activity)
                .subscribe(object :HttpRxObserver<HttpResponse<MutableList<LawyerEntity>>>("findOnLineLawyerApi",iview){
                    override fun onSuccess(response: HttpResponse<MutableList<LawyerEntity>>) {
                        // An empty or null result goes to the error callback instead of being
                        // passed on, and the !! cannot throw because the null case is handled
                        // first.
                        if (response.result.isNullOrEmpty()) iview.findOnLineLawyerError() else iview.findOnLineLawyerSuccess(response.result!!)
                    }

                    override fun onError(e: ApiException) {
                        super.onError(e)
                        // Runs after the base error handling, and uses the same view callback as
                        // an empty result.
                        iview.findOnLineLawyerError()
                    }
                })
    }
}
