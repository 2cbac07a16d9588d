/*
 * Helpers for Android UI text: resource lookups with formatting and plurals, locale-aware dates,
 * UTF-8 conversion between strings and bytes, random digit and letter strings, colored or
 * clickable spans, and punctuation stripping. The methods keep no state. The only shared value is
 * the regEx character class used by wipeAllSpecialSymbol.
 */
package com.ralrario.foundation.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes

import java.security.SecureRandom
import java.text.DateFormat
import java.util.Date
import java.util.Locale

object StringUtils {

    // 括号里面括起来的是要去除的特殊字符
    private const val regEx="[\n`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]"

    /**
     * 格式化字符串
     *
     * @param resId
     * @param args
     * @return
     */
    fun formatString(context: Context, @StringRes resId: Int, vararg args: Any): String {
        return context.getString(resId, *args)
    }
    /**
     * 获取复数字符串
     *
     * @param resId
     * @param quantity
     * @return
     */
    fun getQuantityString(context: Context, @PluralsRes resId: Int, quantity:Int): String {
        // quantity is passed twice, once to choose the plural form and once as the format
        // argument, so a pattern such as "%d items" shows the number.
        return context.resources.getQuantityString(resId, quantity, quantity)
    }

    fun getStringArray(context: Context, @ArrayRes resId: Int): Array<String> {
        return context.resources.getStringArray(resId)
    }

    /**
     * 格式化日期Date
     *
     * @param date
     * @return
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun formatDate( context: Context,date: Date): String {
        // MEDIUM gives a style between SHORT and LONG, spelled out in the device's first
        // configured locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, getCurrentLocale(context)).format(date)
    }

    /**
     * Configuration.getLocales exists only from API 24, which is why this and formatDate are
     * restricted to N.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getCurrentLocale(context: Context): Locale {
        val configuration: Configuration = context.resources.configuration
        return configuration.locales.get(0)
    }

    /**
     * 二进制转字符串
     *
     * @param data
     * @return
     */
    fun arrayToString(data: ByteArray?): String {
        // A null array gives an empty string. Bytes that are not valid UTF-8 become replacement
        // characters.
        return data?.let { String(it, Charsets.UTF_8) } ?: ""
    }

    fun strToBinstr(str: String?): ByteArray? {
        // Encodes as UTF-8; null in gives null out.
        return str?.encodeToByteArray()
    }

       /**
        * Returns a number with at most len digits; a len of 20 still draws only 18 digits.
        */
       fun randomInt(len: Int = 16): Long {
        val pattern = "0123456789"
        val modulo = pattern.length

        val buffer = StringBuffer()
        // At most 18 digits, which always fit in a Long.
        for (i in 0 until minOf(len, 18)) {
            // Each digit is drawn uniformly from 0-9. Leading zeros vanish in toLong, so "0042"
            // becomes 42.
            buffer.append(pattern[Math.floor(Math.random() * modulo).toInt()])
        }
        return buffer.toString().toLong()
    }

    /**
     * Each of the len characters comes from SecureRandom.nextInt(62) over letters and digits. A
     * len of zero or less gives an empty string.
     */
    fun randomString(len: Int = 16): String {
        val pattern = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val modulo = pattern.length
        val random = SecureRandom()
        val buffer = StringBuffer()
        for (i in 0 until len) {
            buffer.append(pattern[random.nextInt(modulo)])
        }
        return buffer.toString()
    }



    /**
     * 将字符串转化为颜色字符串
     * @param charSequence
     * @param color
     * @return
     */
    fun toColorSpan(charSequence:CharSequence,@ColorInt color: Int): CharSequence {
        val spannableString = SpannableString(charSequence)
        // The span covers the whole text. INCLUSIVE_EXCLUSIVE means text later inserted at the
        // start would take the color, while text added at the end would not.
        spannableString.setSpan(
            ForegroundColorSpan(color), 0,
            charSequence.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * 创建可点击的字符串，如超链接
     * @param context
     * @param text
     * @param textColor
     * @param event
     * @return
     */
    fun createSpannableString(context: Context,text: String, @ColorRes textColor: Int,event: () -> Unit={}): SpannableString {
        val spannableString = SpannableString(text)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                event.invoke()
            }
            // The base call applies the default link styling first. The lines after it then remove
            // the underline and replace the link color with textColor.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ColorTools.getColor(context,textColor)
            }
        }
        // onClick fires only if the TextView showing this text has a movement method such as
        // LinkMovementMethod.
        spannableString.setSpan(clickableSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A second color span over the same range keeps the color even where the clickable span's
        // draw state is not applied.
        spannableString.setSpan(
            ForegroundColorSpan(ColorTools.getColor(context, textColor)), 0, text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * 去掉所有特殊符号
     * @param pretreatment
     * @return
     */
    fun wipeAllSpecialSymbol(pretreatment: String): String {
        // Every character in the class is removed, including ASCII and full-width punctuation,
        // spaces and newlines. So "Hi, 你好！" becomes "Hi你好", while letters, digits, underscores and
        // ASCII hyphens are kept. A new Regex is compiled on each call.
        return Regex(regEx).replace(pretreatment, "")
    }
}
