package com.pelralix.sleeper.qichezhuanye.entity

import com.google.gson.annotations.SerializedName

/**
 *@描述 评论实体.
 */
data class CommentEntity(val id: Int? = 0,
                         val newsId: String? = "",
                         val nickName: String? = "",
                         val replayNickName: String? = "",
                         val comment: String? = "",
                         @SerializedName("newsReply")
                         var childComments: MutableList<ReplyEntity>? = ArrayList(),
                         val created: String? = "",
                         val uid: String? = "",
                         val uname: String? = "",
                         val uimg: String? = "")
