/*
 * Loads the ranking data and the top business for the rank fragment. Each method fires one request
 * and forwards its result to the view. findRedBlackComplain also reports failures through its own
 * error callback after the base handling. businessFirst adds no error handling of its own.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.exception.ApiException
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.BusinessEntity
import com.pelralix.sleeper.qichezhuanye.entity.RankEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.rank.RankFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRankView

/**
 * 排行榜
 */
class RankPresenter(fragment: RankFragment, val iview: IRankView)
    : BasePresenter<RankFragment, IRankView>(fragment, iview) {
    /**
     * 获取排行榜数据
     */
    fun findRedBlackComplain(type: String?) {
        // type may be null and is forwarded unchanged to the complaint API.
        HttpRxObservable.getObservable(ApiUtils.complainApi.findRedBlackComplain(type), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<MutableList<RankEntity>>>("findRedBlackComplainApi", iview) {
                    override fun onSuccess(response: HttpResponse<MutableList<RankEntity>>) {
                        // A null result becomes an empty list, so the view always receives a list,
                        // possibly empty.
                        iview.findRedBlackComplainSuccess(response.result ?: arrayListOf())
                    }

                    // The view gets its error callback only after the base observer has handled
                    // the exception.
                    override fun onError(e: ApiException) {
                        super.onError(e)
                        iview.findRedBlackComplainError()
                    }
                })
    }

    /**
     * 最优商家
     */
    fun businessFirst(bid: Int?) {
        // bid may be null and is forwarded unchanged.
        HttpRxObservable.getObservable(ApiUtils.mainApi.businessFirst(bid), activity)
                .subscribe(object : HttpRxObserver<HttpResponse<BusinessEntity>>("businessFirstApi", iview) {
                    override fun onSuccess(response: HttpResponse<BusinessEntity>) {
                        // Unlike the ranking call, the result is passed on as it is and may be
                        // null.
                        iview.businessFirstSuccess(response.result)
                    }
                })
    }
}
