/*
 * Presenter for the complaint question screen. It fetches the problem list through complainApi and
 * gives IComplainQuestionView either a non-empty list or one error callback.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplainQuestionActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplainQuestionView

class ComplainQuestionPresenter(activity: ComplainQuestionActivity, val iview: IComplainQuestionView) : BasePresenter<ComplainQuestionActivity, IComplainQuestionView>(activity, iview) {

    fun findProblem() {
        HttpRxObservable.getObservable(ApiUtils.complainApi.findProblem(), activity).subscribe(object : HttpRxObserver<HttpResponse<List<QuestionEntity>>>("findProblemApi", iview, false) {
            override fun onSuccess(response: HttpResponse<List<QuestionEntity>>) {
                // result?.isEmpty() != false holds for a null result as well as an empty list, so
                // an empty list from the server is handled like a failure and findProblemSuccess
                // only ever receives at least one item.
                if (response.result == null || response.result?.isEmpty() != false) {
                    iview.findProblemError()
                } else {
                    iview.findProblemSuccess(response.result!!)
                }
            }

            // Every failure ends in findProblemError.
            override fun onError(e: ApiException) {
                // super.onError is not called, so the base observer's own error handling does not
                // run.
                iview.findProblemError()
            }
        })
    }

}
