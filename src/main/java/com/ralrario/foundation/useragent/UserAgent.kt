/*
 * Builds and caches three user-agent strings for app requests. One wraps the WebView default
 * agent, and the other two are assembled from Build fields. Each string has the app version, SDK
 * version and market appended, and two of them also carry the language. Each string is built
 * lazily on its first request and reused while it is non-empty. notifyUserAgent empties all three
 * caches, so the next getter call rebuilds each string with current values such as the language.
 */
package com.ralrario.foundation.useragent

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings

import com.ralrario.foundation.language.LanguageManager
import com.ralrario.foundation.utils.LogUtil
import com.ralrario.foundation.utils.SystemInfo

object UserAgent {

    private const val TAG = "【UserAgent】"

    /**
     * Caches the WebView-based string built by getUserAgent.
     */
    @JvmStatic
    private var USER_AGENT: String? = null

    private var netUserAgent: String? = null

    @JvmStatic
    private var rnUserAgent: String? = null

    @JvmStatic
    fun getRNUserAgent(context: Context): String {
        // isEmpty treats both null and the empty string left by notifyUserAgent as "not built", so
        // either case triggers a rebuild.
        if (TextUtils.isEmpty(rnUserAgent)) {
            rnUserAgent = ("Mozilla/5.0" + " (Linux; Android " + Build.VERSION.RELEASE) +
                    "; " + Build.BRAND +
                    " " + Build.MODEL + ")" +
                    " Mobile" +
                    " AppClient" +
                    " MucInsAI/" + SystemInfo.getVersion(context) +
                    " AndroidSdk/" + SystemInfo.getSdkVersion(context) +
                    " AndroidMarket/" + SystemInfo.getMarket(context)
            LogUtil.d(TAG, "UserAgent: $rnUserAgent")
        }

        return rnUserAgent ?: ""
    }

    @JvmStatic
    fun getUserAgent(context: Context?): String {
        try {


            val ext = ""
            val getUserAgentFlow: (Context) -> String = { ctx ->
                (WebSettings.getDefaultUserAgent(ctx) + ext) +
                        " MucInsAI/" + SystemInfo.getVersion(ctx) +
                        " AndroidSdk/" + SystemInfo.getSdkVersion(ctx) +
                        " AndroidMarket/" + SystemInfo.getMarket(ctx) +
                        " Language/" + LanguageManager.getLanguage(ctx)
            }

            if (TextUtils.isEmpty(USER_AGENT)) {
                // With a null context, the !! throws. The exception is caught below and logged,
                // and the method returns the old cache or an empty string.
                USER_AGENT = getUserAgentFlow(context!!)
                LogUtil.d(TAG, "UserAgent: $USER_AGENT")
            }


        } catch (e: Exception) {
            LogUtil.e(TAG, "异常触发：" + e.message)
        }

        // This returns an empty string only when building failed and nothing was cached yet.
        return USER_AGENT ?: ""
    }

    @JvmStatic
    fun getNetUserAgent(context: Context): String {

        // Unlike getRNUserAgent, this string also carries Brand, Model and Language segments.
        if (TextUtils.isEmpty(netUserAgent)) {
            netUserAgent = ("Mozilla/5.0" + " (Linux; Android " + Build.VERSION.RELEASE) +
                    "; " + Build.BRAND +
                    " " + Build.MODEL + ")" +
                    " Mobile" +
                    " AppClient" +
                    " MucInsAI/" + SystemInfo.getVersion(context) +
                    " AndroidSdk/" + SystemInfo.getSdkVersion(context) +
                    " AndroidMarket/" + SystemInfo.getMarket(context) +
                    " Brand/" + Build.BRAND +
                    " Model/" + Build.MODEL +
                    " Language/" + LanguageManager.getLanguage(context)
            LogUtil.d(TAG, "netUserAgent: $netUserAgent")
        }

        return netUserAgent ?: ""
    }

    @JvmStatic
    fun notifyUserAgent(context: Context?) {
        if (context == null) return
        // Fields are cleared to empty rather than to null, and the getters' isEmpty checks treat
        // both the same. A null context makes this call a no-op, so the caches stay in place.
        USER_AGENT = ""
        netUserAgent = ""
        rnUserAgent = ""
    }

}
