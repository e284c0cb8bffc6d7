/*
 * Maps one page of records, renaming the JSON keys current, pages and records to page, max and
 * data.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import com.google.gson.annotations.SerializedName

data class PageEntity<E>(
    @SerializedName(value = "current")
    val page:Int,
    @SerializedName(value = "pages")
    val max:Int,
    @SerializedName(value = "records")
    val data:List<E>?
)
