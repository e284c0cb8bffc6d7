/*
 * Loads the similar-case data for one bid through collectHomePage and passes the resulting
 * CollectHomePageEntity to ISimilarView.initDataSuccess. Unlike the other presenters here, its
 * observer is built with the flags false, true.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.CollectHomePageEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.similar.SimilarActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ISimilarView

/**
 * 相似案例界面的逻辑处理
 */
class SimilarPresenter(activity: SimilarActivity,//provider传递参数
                       val iview: ISimilarView) : BasePresenter<SimilarActivity,ISimilarView>(activity, iview) {

    /**
     * 加载数据
     */
    fun initData(bid: Int) {
        HttpRxObservable.getObservable(ApiUtils.getComplainApi().collectHomePage(bid), getActivity()).subscribe(object : HttpRxObserver<HttpResponse<CollectHomePageEntity>>("collectHomePageApi", iview, false, true) {
            override fun onSuccess(response: HttpResponse<CollectHomePageEntity>) {
                // When the result is null, nothing is passed to the view and no message is shown
                // here; this check is what makes the !! below hold.
                if (response.result != null) {
                    iview.initDataSuccess(response.result!!)
                }
            }
        })
    }

}
