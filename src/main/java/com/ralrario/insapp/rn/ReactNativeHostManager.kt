/*
 * Builds and caches one ReactNativeHost for the app. An anonymous subclass supplies the host's
 * package list, developer-support flag, entry module name and JS bundle path. The bundle path
 * comes from UpdateContext, so the hot-update module decides which bundle loads. Callers go
 * through getReactNativeHost, which creates the host on first use and returns the same one
 * afterwards.
 */
package com.ralrario.insapp.rn

import cn.reactnative.modules.update.UpdateContext
import cn.reactnative.modules.update.UpdatePackage
import com.BV.LinearGradient.LinearGradientPackage
import com.RNFetchBlob.RNFetchBlobPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.beefe.picker.PickerViewPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.horcrux.svg.SvgPackage
import com.lmy.smartrefreshlayout.SmartRefreshLayoutPackage
import com.ralrario.foundation.common.AppConfig
import com.ralrario.insapp.MainApplication
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import kotlin.jvm.JvmStatic

/**
 * ReactNativeHost 的基础配置类
 */
object ReactNativeHostManager {
    /**
     * Null until the first getReactNativeHost call; after that it holds the single host that every
     * call returns.
     */
    private var mReactNativeHost: ReactNativeHost? = null

    /**
     * 管理RN包中的类
     */
    private val packagesList: List<ReactPackage> by lazy {
        // Built on the first getPackages call, so every later read of the host's packages gets
        // these same instances.
        listOf(
                MainReactPackage(),
                ReanimatedPackage(),
                AsyncStoragePackage(),
                LottiePackage(),
                PickerViewPackage(),
                SvgPackage(),
                LinearGradientPackage(),
                SmartRefreshLayoutPackage(),
                UpdatePackage(),// RN 热更新，已支持
                RNGestureHandlerPackage(),
                RNFetchBlobPackage(), // 文件上传映射
                NetInfoPackage(),
                RNCApiPackage(), // RN 外部 Api
                RNCWebViewPackage(),// WebView
                SafeAreaContextPackage()
        )
    }

    private fun init(application: MainApplication): ReactNativeHost {
        return object : ReactNativeHost(application) {
            override fun getUseDeveloperSupport(): Boolean {
                // Read from AppConfig each time the host asks, not captured when the host is
                // built.
                return AppConfig.useDeveloperSupport
            }

            override fun getPackages(): List<ReactPackage> {
                return packagesList
            }

            override fun getJSMainModuleName(): String {
                return "index"
            }

            override fun getJSBundleFile(): String? {
                return UpdateContext.getBundleUrl(application)
            }
        }
    }

    @JvmStatic
    fun getReactNativeHost(application: MainApplication): ReactNativeHost {
        // Only the first call's application is used; later calls return the existing host whatever
        // application they pass.
        if (mReactNativeHost == null) {
            mReactNativeHost = init(application)
        }
        return mReactNativeHost!!
    }
}
