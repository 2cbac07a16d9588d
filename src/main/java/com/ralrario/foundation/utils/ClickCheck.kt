/*
 * Throttles clicks for the whole process with one shared timestamp, letting at most one accepted
 * click through per 500 ms.
 */
package com.ralrario.foundation.utils

import android.os.SystemClock

/**
 * 防重复点击
 */
object ClickCheck {

    private const val MIN_CLICK_DELAY_TIME = 500L

    /**
     * Starting at minus the delay lets the very first call pass, because elapsedRealtime is never
     * negative.
     */
    private var lastClickTime = -MIN_CLICK_DELAY_TIME

    /**
     * 距上次有效点击已满 [MIN_CLICK_DELAY_TIME] 毫秒时返回 true（本次点击有效），否则返回 false
     */
    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // Rejected clicks leave the timestamp unchanged, so clicks at 1000, 1300 and 1600 ms
        // return true, false and true.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            return true
        }
        return false
    }
}
