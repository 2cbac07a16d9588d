/*
 * Builds Retrofit services, each over its own newly built OkHttpClient. init must run before the
 * singleton creates anything, because appContext and defaultBaseUrl are lateinit and reading them
 * earlier throws. Each client gets a disk cache and 30-second default timeouts. The caller's
 * overrides and interceptors are applied next, then the header interceptor and, in debug builds, a
 * logging one.
 */
package com.ralrario.foundation.net.core

import android.annotation.SuppressLint
import android.content.Context
import com.ralrario.foundation.common.AppConfig
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpHelperNew private constructor() {

    companion object {
        @Volatile
        private var instance: HttpHelperNew? = null
        /**
         * 1000 * 30 = 30,000, which is read as milliseconds below, so the default is 30 seconds.
         */
        private const val DURATION: Long = (1000 * 30).toLong()

        // 默认缓存配置
        private var defaultCacheSizeMB: Int = 10
        private lateinit var defaultBaseUrl: String

        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        fun getInstance(): HttpHelperNew {
            // Double-checked locking: the volatile field is read again inside the lock, so two
            // threads cannot both construct an instance.
            return instance ?: synchronized(this) {
                instance ?: HttpHelperNew().also { instance = it }
            }
        }

        @JvmStatic
        fun init(context: Context, baseUrl: String, cacheSizeMB: Int = 10) {
            appContext = context.applicationContext
            defaultBaseUrl = baseUrl
            defaultCacheSizeMB = cacheSizeMB
        }
    }

    // 请求配置
    data class RequestConfig(
        val connectTimeout: Long? = null,
        val writeTimeout: Long? = null,
        val readTimeout: Long? = null,
        val callTimeout: Long? = null,
        val interceptors: List<Interceptor>? = null
    )

    // 创建 Retrofit service
    fun <T> create(serviceClass: Class<T>, baseUrl: String = defaultBaseUrl): T {
        return create(serviceClass, baseUrl, null)
    }

    // 创建 Retrofit service
    fun <T> create(serviceClass: Class<T>, baseUrl: String = defaultBaseUrl, config: RequestConfig? = null): T {
        // A new client and cache object are built on every call; nothing is reused between
        // services.
        val client = buildOkHttpClient(config)
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
        return retrofit.create(serviceClass)
    }

    // 构建 OkHttpClient
    private fun buildOkHttpClient(config: RequestConfig?): OkHttpClient {
        val builder = OkHttpClient.Builder().apply {
            // All clients share the HttpCache folder; the default 10 MB gives 10 * 1024 * 1024 =
            // 10,485,760 bytes.
            cache(Cache(File(appContext.cacheDir, "HttpCache"), defaultCacheSizeMB * 1024 * 1024L))

            // 默认超时
            connectTimeout(DURATION, TimeUnit.MILLISECONDS)
            writeTimeout(DURATION, TimeUnit.MILLISECONDS)
            readTimeout(DURATION, TimeUnit.MILLISECONDS)
            callTimeout(DURATION, TimeUnit.MILLISECONDS)

            // 自定义配置覆盖默认值
            config?.apply {
                // Overrides are in seconds, unlike the millisecond defaults: connectTimeout = 5
                // means 5 seconds, and a null field keeps the 30-second default.
                connectTimeout?.let { connectTimeout(it, TimeUnit.SECONDS) }
                writeTimeout?.let { writeTimeout(it, TimeUnit.SECONDS) }
                readTimeout?.let { readTimeout(it, TimeUnit.SECONDS) }
                callTimeout?.let { callTimeout(it, TimeUnit.SECONDS) }
                interceptors?.forEach { addInterceptor(it) }
            }

            // This is added after the caller's interceptors, so OkHttp runs it after them in the
            // chain.
            addInterceptor(RInterceptor.addHeaderIntercept())
            if (AppConfig.isDebug()) {
                addInterceptor(LogInterceptor())
            }
        }

        return builder.build()
    }
}
