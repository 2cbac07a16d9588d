/*
 * Base RxJava observer that passes each emitted value to the subclass's onSuccess and turns any
 * error into a display message and a numeric code for onFailure. Subclasses supply only those two
 * callbacks; onStart, onComplete and showProgress are empty hooks. On error, handleError picks the
 * message by exception type, calls onComplete, and then calls onFailure.
 */
package com.ralrario.foundation.net.core

import android.content.Context

import com.google.gson.JsonParseException
import com.ralrario.foundation.net.exception.ServerException

import io.reactivex.rxjava3.observers.DefaultObserver

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import org.json.JSONException

import retrofit2.HttpException

abstract class RxSubscriber<T>(val activity: Context) : DefaultObserver<T>() {
    override fun onStart() {
    }

    abstract fun onSuccess(t: T)
    abstract fun onFailure(msg: String?, code: Int)

    override fun onComplete() {
    }


    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        handleError(e)
    }


    private fun handleError(e: Throwable) {
        try {
            var msg: String?;
            // resultCode stays -1 unless the error is an HttpException or ServerException, each of
            // which supplies its own status code.
            var resultCode: Int = -1
            if (e is UnknownHostException) {
                msg = "网络异常，请检查网络后重试"
            } else if (e is HttpException ) {
                resultCode = e.code()
                // Only 403 and 404 get their own messages; any other HTTP status gets the generic
                // text, but its real code is still passed on.
                msg = if (resultCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    "请求被拒绝，请联系客服处理"
                } else if (resultCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    "您访问的资源不可用，请联系客服处理"
                } else {
                    "请求失败，稍后重试"
                }
            } else if (e is SocketTimeoutException ) {
                msg = "网络连接超时"
            } else if (e is JsonParseException || e is JSONException) {
                msg = "解析错误"
            } else
                if (e is ConnectException) {
                    msg = "网络连接失败"
                } else if (e is ServerException) {
                    resultCode = e.code
                    // For example, a ServerException with code 503 matches HTTP_UNAVAILABLE and
                    // gets the maintenance message, while code 418 falls to the else branch.
                    msg = when (resultCode) {
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> "服务器接口异常，请稍后重试"
                        HttpURLConnection.HTTP_BAD_GATEWAY -> "服务器网关出错，请稍后重试"
                        HttpURLConnection.HTTP_UNAVAILABLE -> "服务器维护中，请稍后重试"
                        HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> "服务器请求超时，请稍后重试"
                        else -> "请求失败，稍后重试"
                    }

                } else {
                    msg = "请求失败，请稍后重试"

            }
            // RxJava does not call onComplete after onError, so it is called here so that
            // subclasses' completion logic also runs on failure.
            onComplete()
            onFailure(msg, resultCode)
        } catch (e1: Exception) {
            onComplete()
            // If building the message throws, the caught exception's message is reported with
            // ERROR (600), not with the code worked out above.
            onFailure(e1.message, ERROR)
        }

    }


    protected fun showProgress() {}


    private fun onNoNetWork() {//无网络

    }




    companion object {
        /**
         * This code marks a failure inside handleError itself, kept apart from the -1 used for
         * exceptions that carry no status.
         */
        const val ERROR = 600
    }
}
