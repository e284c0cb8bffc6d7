package com.pelralix.sleeper.qichezhuanye.entity

//web实体
data class WebEntity(
        val news: NewEntity? = NewEntity(),
        val poster: MutableList<PosterEntity>? = mutableListOf()
)
