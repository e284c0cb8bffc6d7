/*
 * Builds one shared Retrofit instance for BASE_API, backed by an OkHttp client with 30-second
 * timeouts and three interceptors. get() creates it on first use under a class lock and returns
 * the cached instance after that. The private constructor exists only so that retrofit() can be
 * called. Each request first passes through toServer, which may point it at another host. Next
 * comes the body logger, then PublicInterceptor.
 */
package com.pelralix.sleeper.mts.http.retrofit

import com.pelralix.sleeper.mts.http.interceptor.PublicInterceptor
import com.pelralix.sleeper.mts.tools.logger.MLogger
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitUtils private constructor() {

    /**
     * 获取Retrofit实例
     *
     * @return Retrofit
     */
    fun retrofit(): Retrofit {
        // Every call builds a new client and a new Retrofit; only get() keeps one.
        return Retrofit.Builder()
                .client(okHttpClient())
                .baseUrl(BASE_API)
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    companion object {
        val BASE_API = "https://api.service.example/"
        val CONNECT_TIME_OUT = 30 //链接超时时长 单位s
        val READ_TIME_OUT = 30 //读取超时时长 单位s
        val WRITE_TIME_OUT = 30 //写入超时时长 单位s
        private var mInstance: Retrofit? = null

        /**
         * The second null check inside the lock stops a thread that waited for the lock from
         * building a second instance.
         */
        fun get(): Retrofit {
            if (mInstance == null) {
                synchronized(RetrofitUtils::class.java) {
                    if (mInstance == null) {
                        mInstance = RetrofitUtils().retrofit()
                    }
                }
            }
            return mInstance!!
        }

        /** System property with a server address that replaces the hosts of BASE_API and the upload URL. */
        const val SERVER_PROPERTY = "qichezhuanye.server"

        private fun toServer(chain: Interceptor.Chain): Response {
            val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.parse(it) } ?: return chain.proceed(chain.request())
            val url = chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
            return chain.proceed(chain.request().newBuilder().url(url).build())
        }

        private fun okHttpClient(): OkHttpClient {
            // BODY level writes the headers and bodies of every request and response to MLogger.
            val logging = HttpLoggingInterceptor { message -> MLogger.i("okHttp:$message") }
            logging.level = HttpLoggingInterceptor.Level.BODY


            return OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIME_OUT.toLong(), TimeUnit.SECONDS)
                    .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)

                    .addInterceptor(::toServer)
                    //添加日志拦截器
                    .addInterceptor(logging)
                    //添加公共拦截器
                    .addInterceptor(PublicInterceptor())
                    .build()
        }
    }

}
