/*
 * Models one reply under a complaint comment, filled by Gson from JSON whose replyId and replyName
 * keys land in replyuserId and replyuserName.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle null as well as the zero or empty defaults.
 */
data class ComplaintCommentReplyEntity constructor(
        val id: Int? = 0,

        val commentId: Int? = 0,

        val content: String? = "",

        @SerializedName("replyId")
        val replyuserId: String? = "",

        @SerializedName("replyName")
        var replyuserName: String? = "",

        val uid: Int? = 0,

        val uname: String? = "",

        val uimg: String? = "",

        val created: String? = "",

        val complainId: String? = ""
)
