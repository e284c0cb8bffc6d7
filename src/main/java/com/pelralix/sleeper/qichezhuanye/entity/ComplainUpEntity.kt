/*
 * Carries a complaint form's fields as a mutable data class that can be flattened into a Parcel
 * and rebuilt. writeToParcel writes the fields in constructor order. CREATOR reads them back in
 * that same order and passes them positionally to the constructor, so position alone ties each
 * value to its property.
 */
package com.pelralix.sleeper.qichezhuanye.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Every property has a default, so an instance can start empty and be filled step by step; the
 * first five strings and bid are non-null.
 */
data class ComplainUpEntity(
        var name: String = "",
        var province: String = "",
        var city: String = "",
        var area: String = "",
        var bname: String = "",
        var bid: Int = -1,

        var buyTime: String? = "",
        //上传的参数
        var appealId: String? = "",     //维权类型id
        var problemId: String? = "",    //投诉问题id
        var phone: String? = "",        //用户手机号
        var code: String? = "",         //验证码
        var numberPlate: String? = "",  //车牌号
        var mileage: String? = "",      //里程
        var vehicleType: String? = "",  //车型
        var purchaseTime: String? = "",
        var title: String? = "",        //标题
        var content: String? = "",      //详细描述
        var dealer: String? = "",       //经销商名称
        var money: String? = "",        //消费金额
        var discern: String? = "",      //行车证号
        var img: String? = "",          //车辆图片
        var certificatesImg: String? = ""   //行驶证
): Parcelable {
    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match createFromParcel exactly; changing one side alone shifts every
        // later value into the wrong property.
        out.run {
            writeString(name)
            writeString(province)
            writeString(city)
            writeString(area)
            writeString(bname)
            // bid is the only Int, so the reader must call readInt at this same position.
            writeInt(bid)
            // The remaining fields are nullable and may be written as null.
            writeString(buyTime)
            writeString(appealId)
            writeString(problemId)
            writeString(phone)
            writeString(code)
            writeString(numberPlate)
            writeString(mileage)
            writeString(vehicleType)
            writeString(purchaseTime)
            writeString(title)
            writeString(content)
            writeString(dealer)
            writeString(money)
            writeString(discern)
            writeString(img)
            writeString(certificatesImg)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ComplainUpEntity> = object : Parcelable.Creator<ComplainUpEntity> {
            override fun createFromParcel(source: Parcel): ComplainUpEntity = source.run {
                // The first five reads use !! because those properties were written from non-null
                // values.
                ComplainUpEntity(
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString()
                )
            }

            // Supplies an empty array of the requested size.
            override fun newArray(size: Int): Array<ComplainUpEntity?> = arrayOfNulls(size)
        }
    }
}
