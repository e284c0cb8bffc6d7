package com.pelralix.sleeper.qichezhuanye.entity

//用户实体
data class UserEntity(
        var id: String?,
        var token: String?,
        var img: String?,
        var name: String?,
        var notice: String?,
        var phone: String?,
        var jPassword: String?
)
