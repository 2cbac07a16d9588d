/*
 * Pairs each Chinese script name with the tag that LanguageManager stores and applies.
 */
package com.ralrario.foundation.language

enum class SupportedLanguage constructor(val language: String, val tag: String) {
    HANS("Hans", "zh-CN"),
    HANT("Hant", "zh-HK");
}
