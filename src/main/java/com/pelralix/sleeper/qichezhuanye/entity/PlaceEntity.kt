/*
 * Describes a picker entry that may nest child entries; the picker shows its value, not its label.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import com.contrarywind.interfaces.IPickerViewData

data class PlaceEntity(
    val label: String="",
    val value: String="",
    val children: List<PlaceEntity>?=null
) :IPickerViewData {
    override fun getPickerViewText(): String {
        return value
    }

}
