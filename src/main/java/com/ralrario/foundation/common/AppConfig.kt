/*
 * Keeps app-wide settings in one object. At initialize, a system property can replace the server
 * address, and build flags decide debug behaviour. A synchronized count of started Activities
 * tells whether the app is in the background, and a stored protocol version tells whether the
 * privacy terms were accepted.
 */
package com.ralrario.foundation.common

import android.content.Context
import android.text.TextUtils
import com.ralrario.foundation.utils.StoreUtil
import com.ralrario.insapp.BuildConfig

/**
 * 应用配置：服务器地址、环境、调试开关、前后台状态、隐私协议状态
 */
object AppConfig {

    /**
     * 覆盖服务器地址的系统属性（运行或测试时指向本机 127.0.0.1 上的服务）
     */
    const val BASE_URL_PROPERTY = "insapp.baseUrl"

    private const val DEFAULT_BASE_URL = "https://api.example.com/"

    /**
     * SplashActivity 用户同意协议后保存的协议版本
     */
    private const val USER_PROTOCOL_VERSION = "USER_PROTOCOL_VERSION"

    /**
     * 服务器地址，以 "/" 结尾；initialize() 时读取系统属性 [BASE_URL_PROPERTY]
     */
    @JvmStatic
    var baseUrl: String = DEFAULT_BASE_URL

    /**
     * 运行环境（构建类型，如 release）
     */
    val env: String = BuildConfig.BUILD_TYPE

    /**
     * RN 开发者菜单与开发服务器加载
     */
    val useDeveloperSupport: Boolean = BuildConfig.DEBUG

    /**
     * 已启动（onStart 之后、onStop 之前）的 Activity 数量
     */
    private var startedActivityCount = 0

    @JvmStatic
    fun initialize(context: Context) {
        // Without the property the default address comes back, so calling this again drops any
        // value written to baseUrl earlier.
        baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
    }

    fun isDebug(): Boolean {
        return BuildConfig.CONFIG_DEBUG || BuildConfig.DEBUG
    }

    /**
     * Activity onStart 时传 true，onStop 时传 false
     */
    @JvmStatic
    @Synchronized
    fun changeAppInBackground(isStarted: Boolean) {
        // The count never goes below zero because a stop at zero is ignored. For example, start,
        // start, stop leaves 1, so the app still counts as foreground.
        if (isStarted) {
            startedActivityCount++
        } else if (startedActivityCount > 0) {
            startedActivityCount--
        }
    }

    /**
     * 没有已启动的 Activity 即处于后台
     */
    @Synchronized
    fun isAppInBackground(): Boolean {
        return startedActivityCount == 0
    }

    /**
     * 用户是否已同意隐私协议（已保存协议版本）
     */
    fun isAgreePrivacy(context: Context): Boolean {
        // TextUtils.isEmpty treats null and empty the same way, so a missing stored version counts
        // as not agreed.
        return !TextUtils.isEmpty(StoreUtil.get(context, USER_PROTOCOL_VERSION))
    }
}
