package com.pelralix.sleeper.qichezhuanye.http

import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.AdEntity
import com.pelralix.sleeper.qichezhuanye.entity.AppealEntity
import com.pelralix.sleeper.qichezhuanye.entity.BrandEntity
import com.pelralix.sleeper.qichezhuanye.entity.CollectHomePageEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainDetailEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainStatedEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintCommentReplyEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplaintEntity
import com.pelralix.sleeper.qichezhuanye.entity.ExamineEntity
import com.pelralix.sleeper.qichezhuanye.entity.PageEntity
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity
import com.pelralix.sleeper.qichezhuanye.entity.RankEntity

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

//投诉类相关api
interface ComplainApi {
    /*
    *投诉address类
    */
    //添加投诉
    @FormUrlEncoded
    @POST("carComplaint/front/complain/addComplain")
    fun addComplaint(@FieldMap complaintUpData: HashMap<String, Any>): Observable<HttpResponse<AdEntity>>

    //品牌搜索
    @FormUrlEncoded
    @POST("carComplaint/front/brand/findBrand")
    fun findBrand(@Field("current") page: Int, @Field("name") keyWord: String?): Observable<HttpResponse<PageEntity<BrandEntity>>>


    //根据品牌找类型和相关
    @FormUrlEncoded
    @POST("carComplaint/front/brand/findTypeByBid")
    fun findTypeByBid(@Field("bid") bid: Int): Observable<HttpResponse<List<String>>>

    //投诉详情
    @FormUrlEncoded
    @POST("carComplaint/front/complain/detailsComplain")
    fun detailsComplain(@Field("cid") id: Int): Observable<HttpResponse<ComplainDetailEntity>>

    //投诉列表
    @FormUrlEncoded
    @POST("carComplaint/front/complain/findComplain")
    fun findComplain(
            @Field("current") current: Int,// 当前页数
            @Field("stated") stated: String?, // 投诉类型
            @Field("bid") bid: String? //品牌
    ): Observable<HttpResponse<PageEntity<ComplaintEntity>>>

    //投诉问题
    @POST("carComplaint/front/problem/findProblem")
    fun findProblem(): Observable<HttpResponse<List<QuestionEntity>>>

    //投诉评论
    @FormUrlEncoded
    @POST("carComplaint/front/comment/findUidComment")
    fun findComplainComment(
            @Field("current") page: Int,
            @Field("cid") complainId: Int
    ): Observable<HttpResponse<PageEntity<ComplaintCommentEntity>>>

    //投诉评论上传
    @FormUrlEncoded
    @POST("carComplaint/front/comment/addComplainComment")
    fun addComplainComment(@Field("content") text: String?,
                           @Field("complainId") complainId: Int): Observable<HttpResponse<ComplaintCommentEntity>>

    //投诉评论的全部回复
    @FormUrlEncoded
    @POST("carComplaint/front/comment/findAllCommentReply")
    fun findAllCommentReply(@Field("commentid") commentId: Int): Observable<HttpResponse<ComplaintCommentEntity>>

    //投诉评论回复
    @FormUrlEncoded
    @POST("carComplaint/front/complain/comment/reply/addComplainCommentReply")
    fun addComplainCommentReply(@Field("commentId") id: Int?,
                                @Field("replyId") uid: String?,
                                @Field("content") text: String?)
            : Observable<HttpResponse<ComplaintCommentReplyEntity>>

    /*

    获取验证码，关于投诉的
    */
    @FormUrlEncoded
    @POST("carComplaint/front/code/complaintCode")
    fun getCode(@Field("phone") phone: String?): Observable<HttpResponse<Any>>

    /*
    红黑榜
    */
    //红黑榜查找
    @FormUrlEncoded
    @POST("carComplaint/front/redAndBlack/findRedBlackComplain")
    fun findRedBlackComplain(@Field("type") type: String?): Observable<HttpResponse<MutableList<RankEntity>>>

    /*
    * 添加投诉进度
    * appendImg可能无传入
    * */
    @FormUrlEncoded
    @POST("carComplaint/front/complain/reply/addAppendComplain")
    fun addAppendComplain(@Field("complainId") complainId: Int,
                          @Field("replyContent") replyContent: String?,
                          @Field("appendImg") appendImg: String?
    ): Observable<HttpResponse<Any>>

    /*
    * 投诉完成
    * */
    @FormUrlEncoded
    @POST("carComplaint/front/complain/completeComplain")
    fun completeComplain(@Field("cid") id: Int): Observable<HttpResponse<Any>>


    /*
    *取证address
    */
    //取证信息
    @FormUrlEncoded
    @POST("carComplaint/front/information/findInformation")
    fun findInformation(@Field("current") page: Int): Observable<HttpResponse<PageEntity<ComplainStatedEntity>>>

    //取证品牌申请
    @FormUrlEncoded
    @POST("carComplaint/front/collect/findCollect")
    fun findCollect(@Field("bid") bid: Int): Observable<HttpResponse<ExamineEntity>>

    //添加取证
    @FormUrlEncoded
    @POST("carComplaint/front/collect/addCollect")
    fun addCollect(@Field("bid") bid: Int, @Field("wxNumber") wxNumber: String?,
                   @Field("phone") phone: String?, @Field("identityNumber") identityNumber: String?,
                   @Field("receiptImg") receiptImg: String?
    ): Observable<HttpResponse<Any>>

    //取证首页
    @FormUrlEncoded
    @POST("carComplaint/front/collect/collectHomePage")
    fun collectHomePage(@Field("bid") bid: Int): Observable<HttpResponse<CollectHomePageEntity>>

    //维权信息页
    @FormUrlEncoded
    @POST("carComplaint/front/complain/findUidComplain")
    fun findUidComplain(@Field("current") current: Int, @Field("stated") stated: String?):
            Observable<HttpResponse<PageEntity<ComplaintEntity>>>

    //投诉诉求
    @POST("carComplaint/front/appeal/findAppeal")
    fun findAppeal(): Observable<HttpResponse<MutableList<AppealEntity>>>

}
