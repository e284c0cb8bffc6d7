/*
 * Describes a checkable appeal option whose JSON "name" key fills text, and lets it travel between
 * Android components as a Parcel. writeToParcel and CREATOR.createFromParcel must agree on field
 * order: id, then text, then isChecked.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AppealEntity (
    val id:Int?=0,
    @SerializedName("name")
    val text:String?="",
    var isChecked:Boolean?=false
): Parcelable{

    // Nullable values are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        // writeString accepts null directly, so text needs no presence flag.
        parcel.writeString(text)
        val isChecked = this.isChecked
        if (isChecked == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isChecked) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppealEntity> {
        override fun createFromParcel(parcel: Parcel): AppealEntity {
            // Arguments are evaluated left to right, so reads follow write order; isChecked=true
            // was written as 1,1 and reads back as flag 1 then value 1, giving true.
            return AppealEntity(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }
        override fun newArray(size: Int): Array<AppealEntity?> {
            return arrayOfNulls(size)
        }
    }
}
