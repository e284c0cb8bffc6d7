package com.pelralix.sleeper.mts.http

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/**
 * Builds the parts of a multipart upload: a File becomes a file part with its name, anything
 * else a text part.
 */
class HttpParameterBuilder private constructor() {
    /**
     * A repeated key replaces the earlier value.
     */
    private val params = LinkedHashMap<String, Any>()

    fun addParameter(key: String, value: Any): HttpParameterBuilder {
        params[key] = value
        return this
    }

    fun build(): HashMap<String, RequestBody> {
        val parts = HashMap<String, RequestBody>()
        for ((key, value) in params) {
            if (value is File) {
                // When this map is sent as a Retrofit part map, the key lands inside the part's
                // name quotes. For example, key "img" and file a.png give name="img";
                // filename="a.png".
                parts["$key\"; filename=\"${value.name}"] = RequestBody.create(MediaType.parse("image/*"), value)
            } else {
                parts[key] = RequestBody.create(MediaType.parse("text/plain"), value.toString())
            }
        }
        return parts
    }

    companion object {
        fun newBuilder() = HttpParameterBuilder()
    }
}
