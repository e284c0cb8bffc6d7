package com.pelralix.sleeper.qichezhuanye.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 *@描述     常见问题的实体类.
 */
@Parcelize
data class CommonEntity(val id: String?,val answer: String?,val steated: String?,
                        val created: String?, val title: String?) : Parcelable
