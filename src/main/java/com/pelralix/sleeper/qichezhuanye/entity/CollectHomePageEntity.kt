package com.pelralix.sleeper.qichezhuanye.entity

/**
 *@描述 收藏页面.
 */
data class CollectHomePageEntity(val carBrand: String? = "",
                                 val collect: Int? = 0,
                                 val carProblem: List<CarProblemEntity>? = ArrayList(),
                                 val news: List<NewEntity>? = ArrayList())
