package com.pelralix.sleeper.qichezhuanye.util

import java.lang.reflect.Modifier

object MapUtils {
    /** The object's instance fields and their values, leaving out nulls (form fields can't be null). */
    fun objectToMap(obj: Any): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Only the class's own fields are read, not inherited ones. Statics such as constants are
        // dropped below.
        for (field in obj.javaClass.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            field.get(obj)?.let { map[field.name] = it }
        }
        return map
    }
}
