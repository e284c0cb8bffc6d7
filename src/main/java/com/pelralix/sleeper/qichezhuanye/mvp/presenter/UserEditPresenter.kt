/*
 * Updates the user's avatar and nickname on the server, then copies each change into the user
 * cached in SharePreferencesUtil before calling the view. The avatar path chains two requests: the
 * file upload, then updateUser with the first returned path. That path is kept in a local so the
 * success callback can store it and pass it on. The nickname path first rejects a blank name, then
 * calls updateUser with a null image argument.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.HttpParameterBuilder
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.mts.utils.SharePreferencesUtil
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.user.UserEditActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IUserEditView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification

import java.io.File

class UserEditPresenter(activity: UserEditActivity, val iview: IUserEditView) : BasePresenter<UserEditActivity, IUserEditView>(activity, iview) {

    fun upHead(file: File) {
        // Starts as "" and is replaced inside flatMap; the observer reads it only after the
        // chained request succeeds, so by then it holds the uploaded path.
        var img: String? = ""
        HttpRxObservable
                .getObservable(
                        ApiUtils.mainApi
                                .uploadFile(HttpParameterBuilder.newBuilder().addParameter("image", file).build())
                                // upload the image first, then set the returned path as the avatar
                                .flatMap {
                                    // Only the first returned path is used; a null result sets img
                                    // to null, and that null is also sent to updateUser.
                                    img = it.result?.get(0)
                                    // The second argument, which upNickName fills with the name,
                                    // is null here.
                                    ApiUtils.mainApi.updateUser(it.result?.get(0), null)
                                },
                        activity
                )
                .subscribe(object : HttpRxObserver<HttpResponse<Any>>(
                        tag = "upHeadApi",
                        view = iview,
                ) {

                    override fun onSuccess(response: HttpResponse<Any>) {
                        // also returns the same user after setting img, so the setter receives the
                        // changed object; a null cached user stays null.
                        SharePreferencesUtil.user = SharePreferencesUtil.user
                                ?.also {
                                    it.img = img
                                }
                        iview.upHeadSuccess(img)
                    }
                })
    }

    fun upNickName(name: String?) {
        // The if has no braces, so the whole request chain below is its body and runs only when
        // the name is not blank.
        if (DataVerification.Builder(iview)
                .checkBlank(name, "昵称不能为空")
                .getVerification())
            HttpRxObservable
                    .getObservable(
                            ApiUtils.mainApi.updateUser(null, name),
                            activity
                    )
                    .subscribe(object : HttpRxObserver<HttpResponse<Any>>(
                            tag = "upNickNameApi",
                            view = iview,
                    ) {

                        override fun onSuccess(response: HttpResponse<Any>) {
                            // As in upHead, the cached user is changed in place and reassigned so
                            // the setter sees the new name.
                            SharePreferencesUtil.user = SharePreferencesUtil.user
                                    ?.also {
                                        it.name = name
                                    }
                            iview.upNickNameSuccess(name)
                        }
                    })
    }

}
