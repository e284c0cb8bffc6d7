/*
 * Drives the second registration step: loading the brand list and submitting the business review
 * request. findBrandAll feeds the brand choices to the view. examine runs local checks first and
 * sends the request only when all of them pass. It then signals success without reading the
 * response body. Both observers pass an extra true argument to HttpRxObserver.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.MD5Util
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.login.RegisterNextActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IRegisterNextView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

class RegisterNextPresenter(activity: RegisterNextActivity, val iview: IRegisterNextView)
    : BasePresenter<RegisterNextActivity, IRegisterNextView>(activity,iview) {

    /**
     * 商家审核请求
     */
    fun examine(name:String,idCard:String,brandId:Int,businessName:String,license:String,phone:String,password:String){
        // Checks run in chain order on name, ID number, brand, credit code and licence; phone and
        // password are not checked here but are still sent.
        if (DataVerification
                        .Builder(iview)
                        .checkBlank(name, "姓名必填")
                        .isIdNum(idCard)
                        .min(brandId,-1,"商户必选")
                        .checkBlank(businessName, "社会信用代码必填")
                        .checkBlank(license, "营业执照必填")
                        .verification){
            // The password is sent as its MD5 hash.
            HttpRxObservable.getObservable(ApiUtils.loginApi.examine(name, idCard, brandId, businessName, license, phone, MD5Util.md5(password)),activity)
                    .subscribe(object :HttpRxObserver<HttpResponse<Any>>("examineApi",iview,true){
                        override fun onSuccess(response: HttpResponse<Any>) {
                            // The response body is ignored; reaching onSuccess alone counts as
                            // success.
                            iview.examineSuccess()
                        }
                    })
        }
    }

    fun findBrandAll(){
        HttpRxObservable.getObservable(ApiUtils.mainApi.findBrandAll(), activity)
                .subscribe(object :HttpRxObserver<HttpResponse<List<BrandEntity>>>("findBrandAllApi",iview,true){
                    override fun onSuccess(response: HttpResponse<List<BrandEntity>>) {
                        // The result is forwarded without a null check.
                        iview.findBrandAllSuccess(response.result)
                    }
                })
    }
}
