/*
 * Uploads one image file and passes the server's returned strings to IImageUpView. upFile wraps
 * the file as an "image" parameter and sends it through mainApi.uploadFile, bound to the host
 * activity. On success it hands the result list to upFileSuccess; failures are left to the
 * HttpRxObserver base class.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BaseActivity
import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.HttpParameterBuilder
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IImageUpView
import java.io.File

class ImageUpPresenter(activity: BaseActivity, val iview: IImageUpView) : BasePresenter<BaseActivity, IImageUpView>(activity, iview) {


    //图片上传
    fun upFile(file: File) {
        val o = object : HttpRxObserver<HttpResponse<List<String>>>("upFileApi", iview, true) {
            override fun onSuccess(response: HttpResponse<List<String>>) {
                // A null result becomes an empty list, so upFileSuccess always receives a non-null
                // list.
                iview.upFileSuccess(response.result ?: arrayListOf())
            }
        }
        HttpRxObservable.getObservable(ApiUtils.mainApi.uploadFile(HttpParameterBuilder.newBuilder().addParameter("image", file).build()), activity).subscribe(o)
    }


}
