/*
 * Gives Retrofit a converter that parses each response body with the Gson adapter for the declared
 * return type, so malformed JSON raises a Gson parse exception that ExceptionEngine maps to
 * PARSE_ERROR.
 */
package com.pelralix.sleeper.mts.http.retrofit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads the server's JSON envelope (HttpResponse) with Gson.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        // use closes the body after reading, even when parsing throws.
        return Converter<ResponseBody, Any> { body -> body.use { adapter.fromJson(it.charStream()) } }
    }

    companion object {
        fun create() = CustomGsonConverterFactory(Gson())
    }
}
