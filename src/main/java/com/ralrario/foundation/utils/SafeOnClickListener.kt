/*
 * Debounces clicks using the monotonic SystemClock.elapsedRealtime clock. onSafeClick runs only
 * when at least minClickInterval ms (default 1000) have passed since the last click that was
 * forwarded. Ignored clicks do not restart the timer.
 */
package com.ralrario.foundation.utils

import android.os.SystemClock
import android.view.View

/**
 * 防止快速点击的 OnClickListener：
 * 距上次有效点击不足 minClickInterval 毫秒的点击会被忽略，否则回调 [onSafeClick]
 */
abstract class SafeOnClickListener(private val minClickInterval: Long = MIN_CLICK_INTERVAL) : View.OnClickListener {

    companion object {
        private const val MIN_CLICK_INTERVAL = 1000L
    }

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastClickTime >= minClickInterval) {
            lastClickTime = currentTime
            onSafeClick(v)
        }
    }

    abstract fun onSafeClick(v: View?)

}
