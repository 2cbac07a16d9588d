/*
 * Adjusts an Activity window's status bar. immersiveStatusBar makes the bar transparent, picks
 * dark or light icons for the given content color, and lets the decor view draw behind the system
 * bars. setColorNoTranslucent hands off to com.jaeger.library.StatusBarUtil to paint a solid
 * color.
 */
package com.ralrario.foundation.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

object StatusBarUtil {

    @JvmStatic
    fun immersiveStatusBar(activity: Activity, @ColorInt contentColor: Int) {
        //设置状态栏透明
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT

        //设置状态栏模式
        setStatusBarTextColor(activity, contentColor)

        // 将根视图延展到状态栏位置
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }

    fun setStatusBarTextColor(activity: Activity, @ColorInt color: Int) {
        // calculateLuminance ranges from 0 for black to 1 for white. At 0.5 or above the color
        // counts as light, and setting isAppearanceLightStatusBars to true requests dark icons;
        // for example, white gives 1.0 and true.
        val luminance = ColorUtils.calculateLuminance(color)
        val window = activity.window
        val wic = WindowInsetsControllerCompat(window, window.decorView)
        // TRANSPARENT is special-cased because its RGB is zero and would compute as black, with
        // luminance 0, which would select light icons.
        if (color == Color.TRANSPARENT){
            wic.isAppearanceLightStatusBars = true
        }else{
            wic.isAppearanceLightStatusBars = luminance >= 0.5
        }
    }

    /**
     * 设置不透明的状态栏颜色
     */
    @JvmStatic
    fun setColorNoTranslucent(activity: Activity, @ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.jaeger.library.StatusBarUtil.setColorNoTranslucent(activity, color)
        } else {
            com.jaeger.library.StatusBarUtil.setColorNoTranslucent(activity, color)
        }
    }
}
