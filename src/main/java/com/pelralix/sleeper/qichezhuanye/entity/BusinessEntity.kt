/*
 * Carries a manufacturer's complaint, reply and completion counts plus its image and name, mapped
 * from the JSON keys bid, bimg and bname, and passes them between Android components as a Parcel.
 * writeToParcel emits the four Int fields as flag/value pairs followed by the two strings, and
 * CREATOR reads them back in that exact sequence.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BusinessEntity(
    //厂商id
    @SerializedName("bid")
    val id:Int?=0,
    //投诉
    val complaint:Int?=0,
    //回复
    val reply:Int?=0,
    //完成
    val complete:Int?=0,
    //厂家图片
    @SerializedName("bimg")
    val img:String?="",
    @SerializedName("bname")
    val name:String?=""
):Parcelable{

    // Nullable values are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        if (complaint == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(complaint)
        }
        if (reply == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(reply)
        }
        if (complete == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(complete)
        }
        parcel.writeString(img)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BusinessEntity> {
        override fun createFromParcel(parcel: Parcel): BusinessEntity {
            // Each read takes the next int, so this order must mirror writeToParcel; for id=null,
            // complaint=3 the stream 0,1,3 yields null then 3.
            return BusinessEntity(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Supplies empty slots for the framework when it unparcels typed arrays.
         */
        override fun newArray(size: Int): Array<BusinessEntity?> {
            return arrayOfNulls(size)
        }
    }
}
