/*
 * Checks the application form fields and, only when every check passes, sends them to the complain
 * API's addCollect endpoint. The view is told through addCollectSuccess once the server reports
 * success, so invalid input never leads to a request.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.ApplySimilarActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IApplySimilarView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class ApplySimilarPresenter(activity: ApplySimilarActivity, val iview: IApplySimilarView)
    : BasePresenter<ApplySimilarActivity, IApplySimilarView>(activity, iview) {

    /**
     * 申请记录确认添加
     */
    fun addCollect(bid: Int, wxNumber: String?,phone:String?, identityNumber: String?, receiptImg: String?) {
        // The builder is given iview, and the checks run in the order they are chained: WeChat
        // number not blank, then phone, then ID number. If verification reads false, no observer
        // is built and nothing is sent.
        if(DataVerification.Builder(iview).checkBlank(wxNumber,"微信号必填")
                        .phone(phone)
                        .isIdNum(identityNumber).verification){
            // isLoading = true: the loading dialog shows while the request runs.
            val o = object :HttpRxObserver<HttpResponse<Any>>("addCollectApi",iview,true){
                override fun onSuccess(response: HttpResponse<Any>) {
                    iview.addCollectSuccess()
                }
            }
            HttpRxObservable.getObservable(ApiUtils.getComplainApi()
                            .addCollect(bid,wxNumber,phone,identityNumber,receiptImg),activity).subscribe(o)
        }
    }

}
