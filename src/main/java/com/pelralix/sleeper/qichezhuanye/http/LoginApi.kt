/*
 * Declares the account endpoints as Retrofit form POSTs, each returning an RxJava Observable of
 * HttpResponse. Codes are requested by phone and then sent back with register, forgetPassword or
 * updatePhone; login and loginOther return a UserEntity.
 */
package com.pelralix.sleeper.qichezhuanye.http

import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.UserEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginApi {
    @FormUrlEncoded
    @POST("carComplaint/front/user/loginUser")
    fun login(@Field("phone") phone: String?,
              @Field("password") password: String?
    ): Observable<HttpResponse<UserEntity>>

    @FormUrlEncoded
    @POST("carComplaint/front/code/registerCode")
    fun registerCode(@Field("phone") phone: String?): Observable<HttpResponse<Any>>

    /**
     * Sends the same phone field as registerCode but to another path, and the body is typed as
     * String instead of Any.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/code/registerCode1")
    fun registerServiceCode(@Field("phone") phone: String?): Observable<HttpResponse<String>>

    @FormUrlEncoded
    @POST("carComplaint/front/user/addUser")
    fun register(@Field("phone") phone: String?,
                 @Field("code") code: String?,
                 @Field("password") password: String?
    ): Observable<HttpResponse<Any>>

    /**
     * The new password goes out under the field newPassword, not password as in register.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/user/forgetPassword")
    fun forgetPassword(@Field("phone") phone: String?,
                       @Field("code") code: String?,
                       @Field("newPassword") password: String?
    ): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("carComplaint/front/user/updatePhone")
    fun updatePhone(@Field("phone") phone: String?,
                    @Field("code") code: String?,
                    @Field("password") password: String?
    ): Observable<HttpResponse<Any>>

    /**
     * Posts a third-party openid, name and avatar to the QQ callback path along with an int type,
     * and returns the same UserEntity as login.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/qq/qqCallBack")
    fun loginOther(@Field("openid") userId: String?,
                   @Field("name") userName: String?,
                   @Field("img") userIcon: String?,
                   @Field("type") type: Int
    ): Observable<HttpResponse<UserEntity>>


    /**
     * Sends the whole application in one form; brandId is a non-null Int, and Retrofit leaves out
     * any of the String fields that are null.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/lawyer/addLawyer1")
    fun examine(@Field("name") name: String?,
                @Field("idCard") idCard: String?,
                @Field("brandId") brandId: Int,
                @Field("businessName") businessName: String?,
                @Field("license") license: String?,
                @Field("phone") phone: String?,
                @Field("password") password: String?
    ): Observable<HttpResponse<Any>>


}
