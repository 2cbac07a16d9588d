/*
 * Wraps android.util.Log so that messages are written only when AppConfig.isDebug() is true. Each
 * message is suffixed with a timestamp, the thread name and the first stack frame outside Thread
 * and LogUtil, which is the caller's class, method, file and line. The untagged overloads use the
 * fixed APP_TAG, and the tagged overloads pass the caller's tag through. Only d(tag, msg) goes
 * through print, which splits long text into MAX_LENGTH-character chunks, and each chunk gets its
 * own suffix.
 */
package com.ralrario.foundation.utils

import android.util.Log
import com.ralrario.foundation.common.AppConfig
import java.text.SimpleDateFormat
import java.util.Date

/**
 * <strong>LogCat 工具类</strong>
 */
object LogUtil {
    private val APP_TAG = "mcl"
    /**
     * SimpleDateFormat built from a pattern alone uses the device's default locale, so the E
     * day-of-week name follows that locale.
     */
    private var dateFormat = SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒 E")
    /**
     * Walks the current thread's stack from the top. Skipping native frames, Thread frames and
     * every LogUtil frame leaves the logger's caller as the first match.
     */
    private fun getFunctionName(): String? {
        val sts: Array<StackTraceElement?> = Thread.currentThread().stackTrace ?: return null
        for (st in sts) {
            if (st!!.isNativeMethod) {
                continue
            }
            if (st.className == Thread::class.java.name) {
                continue
            }
            if (st.className == LogUtil::class.java.name) {
                continue
            }
            val date = Date()
            // The shared formatter is not thread-safe, so one thread formats at a time.
            val formatDate = synchronized(dateFormat) { dateFormat.format(date) }
            return formatDate + "[ Thread:" + Thread.currentThread().name + ", at " +
                    st.className + "." + st.methodName + "(" + st.fileName + ":" + st.lineNumber + ") ]"
        }
        return null
    }

    /**
     * <strong>VERBOSE 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun v(msg: String) {
        if (AppConfig.isDebug()) {
            Log.v(APP_TAG, getMsgFormat(msg))
        }
    }


    /**
     * <strong>VERBOSE 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun v(tag: String?, msg: String) {
        if (AppConfig.isDebug()) {
            Log.v(tag, getMsgFormat(msg))
        }
    }

    /**
     * <strong>DEBUG 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun d(msg: String) {
        if (AppConfig.isDebug()) {
            Log.d(APP_TAG, getMsgFormat(msg))
        }
    }

    @JvmStatic
    fun d(tag: String?, msg: String) {
        if (AppConfig.isDebug()) {
            // This is the only overload routed through print, so it alone splits long messages; it
            // logs at DEBUG level.
            print(tag, msg)
        }
    }

    /**
     * Logcat单条log最大长度
     * Android Logcat日志大小被限定在4 * 1024 byte，多余的会被截掉
     * 超过 3 * 1024 的内容按此长度分段输出
     */
    private const val MAX_LENGTH = 3 * 1024

    /**
     * Not gated by AppConfig.isDebug(), so direct calls log in every build. Chunk length is
     * counted in UTF-16 characters, not bytes.
     */
    fun print(tag: String?, msg: String) {
        if (msg.length <= MAX_LENGTH) {
            Log.d(tag, getMsgFormat(msg))
        } else {
            var inputMessage = msg
            // Example: a 7,000-character message logs 3,072 and 3,072 here, then 856 after the
            // loop. A 6,144-character message exits with exactly 3,072 left, so the final chunk is
            // never empty.
            while (inputMessage.length > MAX_LENGTH) {
                val partialMessage = inputMessage.substring(0, MAX_LENGTH)
                inputMessage = inputMessage.substring(MAX_LENGTH)
                Log.d(tag, getMsgFormat(partialMessage))
            }
            // Print remaining message
            Log.d(tag, getMsgFormat(inputMessage))
        }
    }

    /**
     * <strong>INFO 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun i(msg: String) {
        if (AppConfig.isDebug()) {
            Log.i(APP_TAG, getMsgFormat(msg))
        }
    }

    /**
     * <strong>INFO 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun i(tag: String?, msg: String) {
        if (AppConfig.isDebug()) {
            Log.i(tag, getMsgFormat(msg))
        }
    }

    /**
     * <strong>WARN 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun w(msg: String) {
        if (AppConfig.isDebug()) {
            Log.w(APP_TAG, getMsgFormat(msg))
        }
    }

    /**
     * <strong>WARN 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun w(tag: String?, msg: String) {
        if (AppConfig.isDebug()) {
            Log.w(tag, getMsgFormat(msg))
        }
    }

    /**
     * <strong>ERROR 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun e(msg: String) {
        if (AppConfig.isDebug()) {
            Log.e(APP_TAG, getMsgFormat(msg))
        }
    }

    /**
     * <strong>ERROR 日志等级</strong>
     *
     * @param msg 内容
     */
    @JvmStatic
    fun e(tag: String?, msg: String) {
        if (AppConfig.isDebug()) {
            Log.e(tag, getMsgFormat(msg))
        }
    }

    /**
     * 获取消息内容
     *
     * @param msg 内容
     * @return 格式后的内容
     */
    private fun getMsgFormat(msg: String): String {
        // The stack walk runs on every call; if no caller frame is found, the suffix reads "null".
        return "$msg ;${getFunctionName()}"
    }
}
