package com.meldara.support.permission.utils

import android.content.Context
import androidx.annotation.ArrayRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * 字符串常用功能封装类
 */

object StringUtil {
    /**
     * 根据资源ID获取字符串文本
     *
     * @param context 上下文
     * @param resId 资源ID
     * @return 字符串文本
     */
    fun getString(context: Context, @StringRes resId: Int): String {
        return context.getString(resId)
    }

    /**
     * 根据资源ID以及替换参数获取字符串文本
     *
     * @param context 上下文
     * @param resId 资源ID
     * @param args 替换参数
     * @return 获取字符串文本
     */
    fun formatString(context: Context, @StringRes resId: Int, vararg args: Any): String {
        // Extra args fill the format specifiers in the resource. If the resource has a specifier
        // with no matching argument, the format call throws at runtime instead of returning the
        // text.
        return context.getString(resId, *args)
    }

    /**
     * 获取资源复数文字返回值
     *
     * @param context 上下文
     * @param resId 数量资源ID
     * @param quantity 数量，同时作为格式化参数
     * @return 复数文字
     */
    fun getQuantityString(context: Context, @PluralsRes resId: Int, quantity: Int): String {
        // quantity is passed twice. The first picks the plural form and the second fills the
        // format argument, so 3 selects the "other" form and prints 3.
        return context.resources.getQuantityString(resId, quantity, quantity)
    }

    /**
     * 获取资源文字数组
     *
     * @param context 上下文
     * @param resId 数组资源ID
     */
    fun getStringArray(context: Context, @ArrayRes resId: Int): Array<String> =
        context.resources.getStringArray(resId)
}
