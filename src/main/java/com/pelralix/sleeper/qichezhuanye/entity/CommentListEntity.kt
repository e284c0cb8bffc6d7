package com.pelralix.sleeper.qichezhuanye.entity

/**
 *@描述    获取评论列表的实体类*/
data class CommentListEntity(val id: Int?)
