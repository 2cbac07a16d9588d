/*
 * Runs a callback once per second on the main looper until it is stopped. start posts a Runnable
 * that reposts itself, so the first tick comes at once and later ones follow every INTERVAL_MS.
 * stop clears the flag, removes the pending post and drops the callback, after which start can be
 * called again. The callback is held only through a WeakReference, so once it is collected its
 * ticks are skipped while the loop keeps reposting.
 */
package com.meldara.support.voice.utils

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * desc :  基于Handler实现的定时器，
 *
 * 1.避免内存泄漏；通过弱引用持有回调。
 *
 * 2.支持安全启动/停止。防止重复启动或在未运行时调用 stop()。
 *
 * 3.间隔为1秒。
 */
class SafeTimerUtil {

    interface TimerCallback {
        fun onTimerTick()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var isRunning = false
    /**
     * 定时任务
     */
    private var timerRunnable: Runnable? = null
    /**
     * 回调
     */
    private var callbackRef: WeakReference<TimerCallback>? = null

    /**
     * 启动定时器
     */
    fun start(callback: TimerCallback) {
        // A second start while the timer runs is ignored, and the first callback stays in place.
        if (isRunning) return
        callbackRef = WeakReference(callback)
        timerRunnable = object : Runnable {
            override fun run() {
                // A run that was already dequeued when stop cleared the flag exits here without
                // ticking or reposting.
                if (!isRunning) return
                // 安全执行回调
                callbackRef?.get()?.onTimerTick()
                // 递归执行
                handler.postDelayed(this, INTERVAL_MS)
            }
        }
        isRunning = true
        timerRunnable?.let { handler.post(it) }
    }

    /**
     * 停止定时器
     */
    fun stop() {
        if (!isRunning) return
        isRunning = false
        timerRunnable?.let { handler.removeCallbacks(it) }
        timerRunnable = null
        callbackRef = null
    }

    /**
     * 检查定时器是否运行中
     */
    fun isRunning(): Boolean = isRunning

    companion object {
        private const val INTERVAL_MS = 1000L
        private const val TAG = "SafeTimer"
    }
}
