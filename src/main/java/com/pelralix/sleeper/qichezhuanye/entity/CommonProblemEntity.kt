package com.pelralix.sleeper.qichezhuanye.entity

/**
 *@描述 常见问题实体.
 */
data class CommonProblemEntity(val id: Int? = 0)
