/*
 * Fetches the details submitted for one application record, looked up by bid, and passes them to
 * the view for display.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ExamineEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.ApplySimilarShowActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IApplySimilarShowView

/**
 * 查看"申请代诉"提交的信息的弹窗
 */
class ApplySimilarShowPresenter(activity: ApplySimilarShowActivity,val iview:IApplySimilarShowView)
    : BasePresenter<ApplySimilarShowActivity, IApplySimilarShowView>(activity, iview) {

    /**
     * 申请代诉根据id查询信息
     */
    fun findCollect(bid: Int) {
        val o = object : HttpRxObserver<HttpResponse<ExamineEntity>>("findCollectApi", iview,false,true) {
            override fun onSuccess(response: HttpResponse<ExamineEntity>) {
                // A null result leads to no view callback at all, so the view cannot count on
                // findCollectSuccess arriving. The !! on the next line is reached only after this
                // check.
                if(response.result!=null){
                    iview.findCollectSuccess(response.result!!)
                }
            }
        }
        // Nothing is sent until subscribe attaches the observer to the request built for this bid.
        HttpRxObservable.getObservable(ApiUtils.getComplainApi().findCollect(bid), activity).subscribe(o)
    }

}
