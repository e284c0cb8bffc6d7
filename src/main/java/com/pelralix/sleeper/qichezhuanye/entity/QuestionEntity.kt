/*
 * Carries a selectable question through a Parcel; writeToParcel and createFromParcel must handle
 * the fields in the same order.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson fills text from the JSON key name; isChecked is a var so the selection can change.
 */
data class QuestionEntity(val id: Int? = 0, @SerializedName("name") val text: String? = "", var isChecked: Boolean? = false) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<QuestionEntity> {
        override fun createFromParcel(parcel: Parcel): QuestionEntity {
            // A presence flag comes before each nullable value, so a flag of 0 yields null and no
            // value is read.
            return QuestionEntity(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<QuestionEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For id 5, text "A" and checked true, this writes 1, 5, "A", 1, 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(text)
        if (isChecked == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isChecked!!) 1 else 0)
        }
    }
}
