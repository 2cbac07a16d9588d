/*
 * Keeps the chosen language tag in StoreUtil and applies it to a Context as a Locale. initLanguage
 * returns a context that carries the stored or default tag. setLanguage stores the new tag first,
 * so later reads see it, then applies it and notifies UserAgent.
 */
package com.ralrario.foundation.language

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils

import com.ralrario.foundation.useragent.UserAgent
import com.ralrario.foundation.utils.LogUtil
import com.ralrario.foundation.utils.StoreUtil
import com.ralrario.foundation.utils.otherwise
import com.ralrario.foundation.utils.yes

import java.util.Locale

object LanguageManager {
    @JvmStatic
    fun initLanguage(context: Context): Context {
        val language = getLanguage(context)
        LogUtil.d(TAG, "initLanguage = $language")
        return updateConfiguration(context, language)
    }

    fun getLanguage(context: Context): String {
        val storeLanguage = StoreUtil[context, STORE_LANGUAGE]
        // 未保存过语言时使用默认语言
        return TextUtils.isEmpty(storeLanguage).yes {
            defaultLanguage().tag
        }.otherwise {
            storeLanguage
        }
    }


    fun setLanguage(context: Context, language: String) {
        StoreUtil[context, STORE_LANGUAGE] = language
        updateConfiguration(context, language)
        UserAgent.notifyUserAgent(context)
    }


    private fun updateConfiguration(context: Context, languageCode: String): Context {
        val resources = context.resources
        val configuration = resources.configuration
        // A tag with a hyphen splits into language and country, so zh-HK becomes Locale(zh, HK)
        // and parts after the second are ignored. A plain code such as en gives a language-only
        // Locale.
        val locale = if (languageCode.contains("-")) {
            languageCode.split("-").run {
                Locale(this[0], this[1])
            }
        } else {
            Locale(languageCode)
        }
        Locale.setDefault(locale)
        configuration.setLocale(locale)
        // From Android N the locale list is set and a newly configured context is returned, so
        // callers must use the result. Older versions update the resources in place and return the
        // same context.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            configuration.setLocales(localeList)
            LocaleList.setDefault(localeList)
            context.createConfigurationContext(configuration)
        } else {
            configuration.locale = locale
            resources.updateConfiguration(configuration, resources.displayMetrics)
            context
        }
    }
}
