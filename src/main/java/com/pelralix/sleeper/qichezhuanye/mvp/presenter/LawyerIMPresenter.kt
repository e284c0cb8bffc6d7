/*
 * Loads what the lawyer chat screen needs in two chained requests. lawyerJId looks up a lawyer by
 * jId. Only when the response has type "1" does it call findCommon, which fetches a list of common
 * entries. That list is delivered together with the lawyer in one lawyerJIdSuccess callback.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.lawyer.LawyerIMActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ILawyerIMView

/*
*class：律师聊天
*/
class LawyerIMPresenter(activity: LawyerIMActivity, val iview: ILawyerIMView) : BasePresenter<LawyerIMActivity, ILawyerIMView>(activity, iview) {

    fun lawyerJId(jId: String) {
        val o = object : HttpRxObserver<HttpResponse<LawyerEntity>>("lawyerJIdApi", iview, false) {
            override fun onSuccess(response: HttpResponse<LawyerEntity>) {
                // A null result or any type other than "1" ends the chain without any view
                // callback.
                if (response.result != null && "1" == response.result?.type) {
                    findCommon(response.result!!)
                }
            }
        }
        HttpRxObservable.getObservable(ApiUtils.mainApi.lawyerJId(jId), activity).subscribe(o)
    }

    /**
     * entity comes from the first request and is kept until this second request completes.
     */
    fun findCommon(entity: LawyerEntity) {
        val o = object : HttpRxObserver<HttpResponse<List<CommonEntity>>>("findCommonApi", iview, false) {
            override fun onSuccess(response: HttpResponse<List<CommonEntity>>) {
                // A null list becomes empty, so the view still receives the lawyer even when the
                // server returns no entries.
                iview.lawyerJIdSuccess(entity, response.result ?: arrayListOf())
            }
        }
        HttpRxObservable.getObservable(ApiUtils.mainApi.findCommon(), activity).subscribe(o)
    }

}
