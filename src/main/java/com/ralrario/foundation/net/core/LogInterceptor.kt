/*
 * Logs each request line before it is sent, and after the chain returns logs the response code,
 * message, URL and elapsed time.
 */
package com.ralrario.foundation.net.core

import com.ralrario.foundation.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 打印请求与响应行（HttpHelperNew 只在调试模式下添加，LogUtil 也只在调试模式下输出）
 */
class LogInterceptor : Interceptor {

    private val TAG = "HttpLog"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtil.d(TAG, "--> ${request.method} ${request.url}")
        val startTime = System.nanoTime()
        val response = chain.proceed(request)
        // Integer division truncates, so 2,500,000 ns logs as 2ms. If proceed throws, no response
        // line is logged.
        val tookMs = (System.nanoTime() - startTime) / 1_000_000
        LogUtil.d(TAG, "<-- ${response.code} ${response.message} ${request.url} (${tookMs}ms)")
        return response
    }
}
