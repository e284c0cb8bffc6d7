/*
 * Room type converters that store a string array as one comma-joined string and split it back;
 * elements that contain commas themselves come back as extra elements.
 */
package com.pelralix.sleeper.mts.room.converter

import android.text.TextUtils
import androidx.room.TypeConverter

/**
 * @介绍 用来表示非String外的值的转换
 **/
class Converters {

    @TypeConverter
    fun arrayToString(array: Array<String>): String {
        if (array.isEmpty()){
            return ""
        }else{
            val buffer = StringBuilder(array[0])
            var i = 1
            val size = array.size
            while (i < size){
                buffer.append(",")
                buffer.append(array[i])
                i++
            }
            return buffer.toString()
        }
    }

    @TypeConverter
    fun stringToArray(value: String): Array<String>? {
        // An empty column gives null rather than an empty array.
        return if (TextUtils.isEmpty(value))
            null
        else
            value.split(",")
                .toTypedArray()
    }

}
