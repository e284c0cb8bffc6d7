/*
 * Declares the Retrofit service behind the home page, complaint search, news with its comments and
 * replies, brands, lawyers and profile edits, each call returning an RxJava Observable of
 * HttpResponse. Most calls POST form fields to paths relative to the Retrofit base URL, and paged
 * calls send current as the page number and get back a PageEntity. uploadFile instead sends a
 * multipart map of RequestBody parts to an absolute URL, which Retrofit uses in place of the base
 * URL. newsDetails sends position 1 when a Kotlin caller leaves it out.
 */
package com.pelralix.sleeper.qichezhuanye.http

import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.entity.BusinessEntity
import com.pelralix.sleeper.qichezhuanye.entity.CommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.CommonEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.entity.IndexExtity
import com.pelralix.sleeper.qichezhuanye.entity.LawyerEntity
import com.pelralix.sleeper.qichezhuanye.entity.NewEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.WebEntity

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * 首页的api
 */
interface MainApi {
    //投诉首页
    @POST("carComplaint/front/complain/complainPageHome")
    fun complainPageHome(): Observable<HttpResponse<IndexExtity>>

    //投诉搜索
    @FormUrlEncoded
    @POST("carComplaint/front/complain/findSearch")
    fun search(@Field("name") input: String?): Observable<HttpResponse<List<ComplaintEntity>>>

    //回复我的页面
    @FormUrlEncoded
    @POST("carComplaint/front/complain/comment/reply/findComplainCommentReply")
    fun findComplainCommentReply(
            @Field("current") page: Int)
            : Observable<HttpResponse<PageEntity<ComplaintCommentReplyEntity>>>

    //红黑榜商家查找
    @FormUrlEncoded
    @POST("carComplaint/front/redAndBlack/businessFirst")
    fun businessFirst(@Field("bid") bid: Int?): Observable<HttpResponse<BusinessEntity>>

    //全部品牌
    @POST("carComplaint/front/brand/findBrandAll")
    fun findBrandAll(): Observable<HttpResponse<List<BrandEntity>>>

    //资讯页
    @FormUrlEncoded
    @POST("carComplaint/front/news/findNews")
    fun findNews(@Field("current") page: Int,
                 @Field("type") type: String?
    ): Observable<HttpResponse<PageEntity<NewEntity>>>

    /**
     * Pages through the comments of one news item: current is the page number and nid the news id.
     * Each page is a PageEntity of CommentEntity, and addNewsComment below sends the same id under
     * the key newsId.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/news/comment/findNewsComment")
    fun findNewsComment(@Field("current") page: Int,
                        @Field("nid") nid: Int
    ): Observable<HttpResponse<PageEntity<CommentEntity>>>

    /**
     * Sends only the page number; no news, comment or user id is in the form, so the server alone
     * decides which rows each page holds. Each ReplyEntity carries the commentId it answers, the
     * replier as uid, uname and uimg, and the person replied to as replyuserId and replyuserName.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/news/reply/findNewsReply")
    fun findNewsReply(@Field("current") page: Int
    ): Observable<HttpResponse<PageEntity<ReplyEntity>>>

//  资讯评论
    @FormUrlEncoded
    @POST("carComplaint/front/news/comment/addNewsComment")
    fun addNewsComment(@Field("comment") comment: String?,
                       @Field("newsId") nid: Int
    ): Observable<HttpResponse<CommentEntity>>

    /**
     * Fetches one comment by id, sent under the key commentid in lower case, whereas addNewsReply
     * sends commentId. The answer is a single CommentEntity, not a page, which mirrors
     * findAllCommentReply in ComplainApi: that call takes the same commentid key and also returns
     * one entity.
     */
    @FormUrlEncoded
    @POST("carComplaint/front/news/comment/findNewsCommentMore")
    fun findNewsCommentMore(@Field("commentid")
                           commentId: Int
    ): Observable<HttpResponse<CommentEntity>>


    //    资讯评论回复
    @FormUrlEncoded
    @POST("carComplaint/front/news/reply/addNewsReply")
    fun addNewsReply(@Field("commentId")
                     commentId: Int?,
                     @Field("replyuserId")
                     replyuserId: String?,
                     @Field("content")
                     content: String?

    ): Observable<HttpResponse<ReplyEntity>>

    //    用户咨询
    @FormUrlEncoded
    @POST("carComplaint/front/news/userNews")
    fun userNews(@Field("current") page: Int,
                 @Field("type") type: String?,
                 @Field("aid") aid: String?
    ): Observable<HttpResponse<PageEntity<NewEntity>>>

        /*
        *
        * 网页详情
        *
        * */
    @FormUrlEncoded
    @POST("carComplaint/front/news/newsDetails")
    fun newsDetails(@Field("nid") nid: Int, @Field("position") position: Int = 1
    ): Observable<HttpResponse<WebEntity>>


    //编辑
    @POST("carComplaint/front/lawyer/findEdit")
    fun findEditApi(): Observable<HttpResponse<List<LawyerEntity>>>

    //线上律师
    @POST("carComplaint/front/lawyer/findOnLineLawyer")
    fun findOnLineLawyer(): Observable<HttpResponse<MutableList<LawyerEntity>>>

    //修改userinfo
    @FormUrlEncoded
    @POST("carComplaint/front/user/updateUser")
    fun updateUser(@Field("img") img: String?,
                   @Field("name") name: String?): Observable<HttpResponse<Any>>

    //updatePassword
    @FormUrlEncoded
    @POST("carComplaint/front/user/updatePassword")
    fun updatePassword(@Field("password") oldPassword: String?,
                       @Field("newPassword") newPassword: String?): Observable<HttpResponse<Any>>

    //上传文件
    @Multipart
    @POST("https://files.example/app/upload")
    fun uploadFile(@PartMap maps: HashMap<String, RequestBody>): Observable<HttpResponse<List<String>>>

    //根据jId查找用户数据
    @FormUrlEncoded
    @POST("carComplaint/front/lawyer/lawyerJId")
    fun lawyerJId(@Field("jId") jId: String?): Observable<HttpResponse<LawyerEntity>>

    //常见问题
    @POST("carComplaint/front/common/findCommon")
    fun findCommon(): Observable<HttpResponse<List<CommonEntity>>>
}
