package com.pelralix.sleeper.qichezhuanye.entity

/**
 *@描述 公司实体.
 */
data class CompanyEntity(val id: Int? = 0,
                         val name: String? = "",
                         val img: String? = "")
