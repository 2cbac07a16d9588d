/*
 * Maps region codes to the Chinese script used for them and looks up an entry by region.
 */
package com.ralrario.foundation.language

import android.text.TextUtils

enum class SupportedCountry constructor(val tag: String, val language: SupportedLanguage, val country: String) {

    CHINESE_SIMPLIFIED("zh-CN", SupportedLanguage.HANS, "CN"),
    CHINESE_TRADITIONAL_TW("zh-TW", SupportedLanguage.HANT, "TW"),
    CHINESE_TRADITIONAL_HK("zh-CN", SupportedLanguage.HANT, "HK"),
    CHINESE_TRADITIONAL_MO("zh-MO", SupportedLanguage.HANT, "MO"),
    CHINESE_TRADITIONAL_HK2("zh-hk", SupportedLanguage.HANT, "hk"),
    CHINESE_TRADITIONAL_MO2("zh-mo", SupportedLanguage.HANT, "mo");

    companion object {
        fun findToCountry(region: String?): SupportedCountry? {
            // Matching is exact and case-sensitive, which is why both HK and hk have entries. For
            // example, HK finds CHINESE_TRADITIONAL_HK with HANT, while a null or unlisted region
            // such as US yields null.
            return region?.run {
                values().firstOrNull { ce -> TextUtils.equals(region, ce.country) }
            }
        }
    }
}
