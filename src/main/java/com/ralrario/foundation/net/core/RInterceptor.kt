/*
 * Makes an OkHttp interceptor that puts the app's User-Agent on every outgoing request.
 */
package com.ralrario.foundation.net.core

import com.ralrario.foundation.useragent.UserAgent
import okhttp3.Interceptor

object RInterceptor {

    /**
     * 给每个请求加上应用的请求头
     */
    fun addHeaderIntercept(): Interceptor {
        // header() replaces any User-Agent already on the request, and the value is read again for
        // each call.
        return Interceptor { chain ->
            val request = chain.request().newBuilder()
                .header("User-Agent", UserAgent.getNetUserAgent(HttpHelperNew.appContext))
                .build()
            chain.proceed(request)
        }
    }
}
