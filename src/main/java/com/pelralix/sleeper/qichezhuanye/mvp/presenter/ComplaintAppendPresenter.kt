/*
 * Presenter for adding a follow-up to an existing complaint. After checking that the text is not
 * blank, it posts the complaint id, text and optional image value through complainApi and tells
 * IComplaintAppendView when the call succeeds.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintAppendActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintAppendView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class ComplaintAppendPresenter(activity: ComplaintAppendActivity, val iview: IComplaintAppendView) : BasePresenter<ComplaintAppendActivity, IComplaintAppendView>(activity, iview) {

    fun addAppendComplain(complainId: Int, replyContent: String, appendImg: String?) {
        // A blank replyContent stops here with the Builder's message and no request; appendImg is
        // not checked and may be null.
        if (DataVerification.Builder(iview).checkBlank(replyContent, "内容必填").verification) {
            HttpRxObservable
                    .getObservable(ApiUtils.complainApi.addAppendComplain(complainId, replyContent, appendImg), activity)
                    .subscribe(object : HttpRxObserver<HttpResponse<Any>>("addAppendComplainApi", iview, true) {
                        // The response body is ignored, and since onError is not overridden,
                        // failures go only to the base observer.
                        override fun onSuccess(response: HttpResponse<Any>) {
                            iview.addAppendComplainSuccess()
                        }
                    })
        }
    }

}
