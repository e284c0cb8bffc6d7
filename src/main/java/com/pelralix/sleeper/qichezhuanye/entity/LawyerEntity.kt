package com.pelralix.sleeper.qichezhuanye.entity

import com.google.gson.annotations.SerializedName

//律师推荐
data class LawyerEntity(
        val id: Int? = 0,
        @SerializedName("lawImg")
        val head: String? = "",
        val name: String? = "" ,//姓名
        val content: String? = "",//律师简述
        val position: String? ="" ,//地区
        val agency: String? ="" ,//地点
        val type:String? =""
)
