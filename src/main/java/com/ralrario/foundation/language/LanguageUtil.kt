/*
 * Reads the locale from the system-wide Resources configuration, not from an app context. It
 * exposes that locale's language code, region, BCP 47 tag and display name. Each getter calls
 * getCurrentLocale afresh.
 */
package com.ralrario.foundation.language

import android.content.res.Resources
import android.os.Build

import com.ralrario.foundation.utils.LogUtil

import java.util.Locale

object LanguageUtil {
    private val TAG = "Language_util"

    /**
     * 获取系统当前语言，是不是该是头像端的语言呢？先按照系统的设置
     */
    fun getCurrentLanguage(): String {
        val locale = getCurrentLocale()
        LogUtil.d(TAG, "getCurrentLanguage：${locale.language}")
        return locale.language
    }

    /**
     * 获取系统当前地区，是不是该是头像端的地区呢？先按照系统的设置
     */
    fun getCurrentCountry(): String {
        val locale = getCurrentLocale()
        LogUtil.d(TAG, "getCurrentCountry：${locale.country}")
        return locale.country
    }

    /**
     * 获取语言标签 zh-CN...
     */
    fun getLanguageTag(): String {
        val locale = getCurrentLocale()
        LogUtil.d(TAG, "getLanguageTag：${locale.toLanguageTag()}")
        return locale.toLanguageTag()
    }

    /**
     * 获取系统当前locale对象
     */
    fun getCurrentLocale(): Locale {
        // On Android N and later the first entry of the system locale list is the preferred one.
        // Earlier versions expose a single locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    /**
     * 获取语言显示名字
     */
    fun getLanguageDisplayName(inLocale: Locale? = null): String {
        val locale = getCurrentLocale()
        // The name is rendered in inLocale when it is given, otherwise in the JVM default locale,
        // which LanguageManager changes through Locale.setDefault. For example, a zh system locale
        // with inLocale English yields Chinese.
        return if (inLocale != null) locale.getDisplayLanguage(inLocale) else locale.displayLanguage
    }
}
