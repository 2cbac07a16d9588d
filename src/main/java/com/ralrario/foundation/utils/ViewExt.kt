/*
 * Switches a view between VISIBLE and GONE, so a hidden view takes no layout space.
 */
package com.ralrario.foundation.utils

import android.view.View

/**
 * true 显示，false 隐藏（GONE）
 */
fun View.isVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
