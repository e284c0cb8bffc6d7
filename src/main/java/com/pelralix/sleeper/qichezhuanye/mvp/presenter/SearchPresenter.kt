/*
 * Sends the search text to the main API and hands a non-empty list of ComplaintEntity results to
 * ISearchView.search; otherwise the user sees a toast instead.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.main.SearchActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.ISearchView

/**
 * 搜索界面的逻辑处理
 */
class SearchPresenter(activity: SearchActivity,//provider传递参数
                      val iview: ISearchView) : BasePresenter<SearchActivity,ISearchView>(activity, iview) {

    /**
     * 搜索
     */
    fun search(input: String) {
        HttpRxObservable.getObservable(ApiUtils.getMainApi().search(input), getActivity()).subscribe(object : HttpRxObserver<HttpResponse<List<ComplaintEntity>>>("search", iview, true) {
            override fun onSuccess(response: HttpResponse<List<ComplaintEntity>>) {
                // A null result and an empty list are treated alike and both end in the "暂无内容"
                // toast, so the view's search method only ever receives at least one item.
                if (response.result?.isNotEmpty() == true) {
                    iview.search(response.result!!)
                } else {
                    iview.showToast("暂无内容")
                }
            }
        })
    }
}
