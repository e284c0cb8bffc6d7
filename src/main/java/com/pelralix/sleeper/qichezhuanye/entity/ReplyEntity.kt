package com.pelralix.sleeper.qichezhuanye.entity

//资讯评论回复
class ReplyEntity(
        val id: Int? = 0,
        val commentId: Int? = 0,  // 评论id
        val content: String? = "",  //评论内容
        val replyuserId: String? = "",  //被回复人id
        var replyuserName: String? = "",  //被回复人姓名
// 发评论人信息   被回复人信息
        val uid :Int? =0,          //发评论人id
        val uname :String? = "" ,  //发评论人名
        val uimg :String? = "",    //发评论人头像
        val created: String? = ""  //评论创建时间
)
