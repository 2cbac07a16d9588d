/*
 * Holds the log tag, the StoreUtil key for the saved language, and the language used when none is
 * saved.
 */
@file:JvmName("LanguageManagerKt")

package com.ralrario.foundation.language

import com.ralrario.foundation.utils.LogUtil

internal const val TAG = "Language"
internal const val STORE_LANGUAGE: String = "sp_Language"

/**
 * 获取默认语言
 */
internal fun defaultLanguage(): SupportedLanguage {
    // The system region is matched to a SupportedCountry and mapped to a language, but that result
    // only reaches the log lines. HANS is returned in every case.
    val currentCountry = LanguageUtil.getCurrentCountry()
    currentCountry.run {
        SupportedCountry.findToCountry(this).run {
            disposeHKLanguage(this)
                .also {
                    LogUtil.d(TAG, "country:$currentCountry")
                    LogUtil.d(TAG, "defaultLanguage:$this")
                    LogUtil.d(TAG, "disposeLanguage:$it")
                }
        }
    }
    return SupportedLanguage.HANS
}

/**
 * 处理港澳台的语言
 */
private fun disposeHKLanguage(country: SupportedCountry?): SupportedLanguage {
    return country?.run {
        language
    } ?: SupportedLanguage.HANS
}
