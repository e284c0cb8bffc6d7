/*
 * Fetches the complaint home page data for IndexFragment in a single request and passes it to
 * IIndexView.initDataSuccess. No error handler is overridden here, so failures go to the
 * HttpRxObserver base class.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.IndexExtity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.fragment.main.IndexFragment
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IIndexView

/*
*class：投诉页首页
*/
class IndexPresenter(fragment: IndexFragment, val iview: IIndexView) : BasePresenter<IndexFragment, IIndexView>(fragment, iview) {

    fun initData() {
        val o = object : HttpRxObserver<HttpResponse<IndexExtity>>("complainPageHomeApi", iview) {
            override fun onSuccess(response: HttpResponse<IndexExtity>) {
                // A null result is dropped: the view gets no callback from this method in that
                // case.
                if (response.result != null)
                    iview.initDataSuccess(response.result!!)
            }
        }
        HttpRxObservable.getObservable(ApiUtils.mainApi.complainPageHome(), activity).subscribe(o)
    }

}
