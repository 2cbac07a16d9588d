/*
 * Gathers device, app, locale and network facts from Android system services, plus small helpers
 * for file URIs, IP formatting and MD5 hex strings. App name and version are cached in fields of
 * this singleton after the first successful lookup. Market channel and IMEI are cached through
 * StoreUtil, so later calls skip the system query. Both StoreUtil-backed lookups return an empty
 * string without querying while AppConfig reports the app is in the background. Most failing
 * lookups log and return an empty string or null rather than throw.
 */
package com.ralrario.foundation.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.core.content.FileProvider
import com.ralrario.foundation.common.AppConfig
import com.ralrario.insapp.asm.PrivateInfoHandler
import java.io.File
import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Enumeration

object SystemInfo {
    /**
     * Returns true only for an Activity that has been destroyed, on API 17 or newer; any other
     * context, including null, gives false.
     */
    fun isContextDestroy(context: Context?): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (context is Activity && context.isDestroyed)
    }

    private var appName: String? = null
    private var appVersion: String? = null

    /**
     * Resolves the label through labelRes and the context's resources. If the lookup throws, for
     * example getString on a zero labelRes, the exception is caught and "" is returned without
     * caching, so the next call tries again.
     */
    @Synchronized
    fun getAppName(context: Context): String {
        if (appName != null) {
            return appName as String
        }
        try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            Log.e("koma","getAppName")
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val labelRes = packageInfo.applicationInfo!!.labelRes
            appName = context.resources.getString(labelRes)
            return appName!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * A null versionName is stored as null, which leaves the cache empty, so the next call queries
     * PackageManager again. NameNotFoundException gives "" and nothing is cached.
     */
    @Synchronized
    fun getVersion(context: Context): String? {
        if (appVersion != null) {
            return appVersion
        }
        val packageName = context.packageName
        val packageManager = context.packageManager
        try {
            Log.e("koma","getVersion")
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = packageInfo.versionName
            return appVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getSdkVersion(context: Context?): Int {
        return Build.VERSION.SDK_INT
    }

    /**
     * Reads the CHANNEL_NAME entry from the application's manifest meta-data. A missing entry
     * gives "". A missing meta-data bundle throws inside the try, is caught, and also gives "".
     */
    fun getChannel(context: Context): String? {
        var channelName = ""
        try {
            val appInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            channelName = appInfo.metaData.getString("CHANNEL_NAME") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return channelName
    }


    /**
     * An empty channel read from the manifest is stored as well, but the isEmpty check sends the
     * next call back to getChannel.
     */
    fun getMarket(context: Context): String? {
        var channel: String? = StoreUtil.get(context, CHANNEL_NAME)
        if (TextUtils.isEmpty(channel)) {
            if (AppConfig.isAppInBackground()) {
                // 在后台的时候，直接返回
                return ""
            }
            channel = getChannel(context)
            StoreUtil.set(context, CHANNEL_NAME, channel)
        }
        return channel
    }

    /**
     * Returns the IMEI held by StoreUtil when it is non-empty; otherwise calls TelephonyManager's
     * getImei by reflection, then stores and returns the result. Any exception from that path is
     * logged under "AdStatistics" and gives "" with nothing stored.
     */
    fun getMachineImei(context: Context): String {
        var result = ""
        if (TextUtils.isEmpty(StoreUtil.get(context, IMEI))) {
            return try {
                if (AppConfig.isAppInBackground()) {   // 在后台的时候，直接返回
                    ""
                } else {
                    val telephonyManager = context
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val method: Method =
                        telephonyManager.javaClass.getDeclaredMethod("getImei")
                    method.isAccessible = true
                    result = method.invoke(telephonyManager) as String
                    StoreUtil.set(context, IMEI, result)
                    result
                }
            } catch (e: Exception) {
                Log.d("AdStatistics","getMachineImei err" + e);
                result
            }
        } else {
            result = StoreUtil.get(context, IMEI)
        }
        return result
    }

    fun getAndroidId(context: Context): String {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }


    fun Country(context: Context): String {
        val locale = context.resources.configuration.locale
        return locale.country
    }

    /**
     * Returns the locale's language code, except "zh": country CN becomes "Simplified Chinese" and
     * every other country, such as TW or HK, becomes "Traditional Chinese".
     */
    fun language(context: Context): String {
        val locale = context.resources.configuration.locale
        val country = locale.country
        var language = locale.language
        if (language == "zh") {
            language = if (country == "CN") {
                "Simplified Chinese"
            } else {
                "Traditional Chinese"
            }
        }
        return language
    }

    fun height(context: Context): Int {
        val dm: DisplayMetrics = context.resources.displayMetrics
        return dm.heightPixels
    }

    fun width(context: Context): Int {
        val dm: DisplayMetrics = context.resources.displayMetrics
        return dm.widthPixels
    }

    /**
     * For mobile data, returns the first non-loopback IPv4 address found across the interfaces
     * from PrivateInfoHandler. For Wi-Fi, converts the address in the connection info from
     * PrivateInfoHandler. Returns null when not connected, for other network types, when no such
     * address exists, or after a SocketException.
     */
    fun getIPAddress(context: Context): String? {
        val info = (context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
        if (info != null && info.isConnected) {
            if (info.type == ConnectivityManager.TYPE_MOBILE) { //当前使用2G/3G/4G网络
                try {
                    val networkInterfaces = PrivateInfoHandler.getNetworkInterfaces()
                    while (networkInterfaces.hasMoreElements()) {
                        val intf: NetworkInterface = networkInterfaces.nextElement()
                        val enumIpAddr: Enumeration<InetAddress> = intf.getInetAddresses()
                        while (enumIpAddr.hasMoreElements()) {
                            val inetAddress: InetAddress = enumIpAddr.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                } catch (e: SocketException) {
                    e.printStackTrace()
                }
            } else if (info.type == ConnectivityManager.TYPE_WIFI) { //当前使用无线网络
                val wifiManager = context
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = PrivateInfoHandler.getConnectionInfo(wifiManager)
                return intIP2StringIP(wifiInfo.ipAddress) //得到IPV4地址
            }
        } else {
            return null
        }
        return null
    }


    /**
     * 将得到的int类型的IP转换为String类型
     */
    fun intIP2StringIP(ip: Int): String {
        // Treats the lowest byte as the first octet. For example, 0x0101A8C0 gives 192.168.1.1.
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }


    /**
     * Reads the default display's metrics. With isDp, the pixel height is divided by density and
     * truncated: 2340 px at density 2.75 gives 850 dp.
     */
    fun getScreenHeight(context: Context, isDp: Boolean): Int {
        val wm =
            context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return if (!isDp) {
            outMetrics.heightPixels
        } else (outMetrics.heightPixels / outMetrics.density).toInt()
    }

    /**
     * Works like getScreenHeight but returns the width, in pixels or truncated dp.
     */
    fun getScreenWidth(context: Context, isDp: Boolean): Int {
        val wm =
            context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)
        return if (!isDp) {
            outMetrics.widthPixels
        } else (outMetrics.widthPixels / outMetrics.density).toInt()
    }


    /**
     * When isRunningForeground reports false, scans up to 100 tasks from getRunningTasks and moves
     * the first task whose top activity belongs to this package to the front. Any exception,
     * including a task with a null topActivity, is logged under "koma".
     */
    fun setTopApp(context: Context) {
        val packageName = context.packageName
        try {
            //判断后台是否运行
            if (!isRunningForeground(context)) {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                //获得当前运行的task
                val taskList = activityManager.getRunningTasks(100)
                for (taskInfo in taskList) {
                    //找到本应用的task，并将它切换到前台
                    if (taskInfo.topActivity!!.packageName == packageName) {
                        activityManager.moveTaskToFront(taskInfo.id, 0)
                        break
                    }
                }
            }
        } catch (ex: Exception) {
            Log.e("koma",ex.localizedMessage);
        }
    }



    /**
     * Returns true only if a process reported with IMPORTANCE_FOREGROUND has the same name as this
     * app's process; an empty process list gives false.
     */
    fun isRunningForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcessInfos = PrivateInfoHandler.getRunningAppProcesses(activityManager)
        // 枚举进程
        for (appProcessInfo in appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName == context.applicationInfo.processName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Above API 23, builds a content URI through FileProvider with the fixed authority, and
     * getUriForFile throws if no configured provider covers the file. On API 23 and below, returns
     * a plain file URI.
     */
    fun parseUri(context: Context,file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, "com.ralrario.foundation.fileProvider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * Hashes the string's UTF-8 bytes and writes each byte as two lowercase hex digits, padding
     * single digits (0x0A becomes "0a"), giving 32 characters. Null or empty input gives "".
     */
    fun md5(string: String?): String {
        if (string.isNullOrEmpty()) {
            return ""
        }
        var md5: MessageDigest? = null
        try {
            md5 = MessageDigest.getInstance("MD5")
            val bytes: ByteArray = md5.digest(string.toByteArray())
            val result = StringBuilder()
            for (b in bytes) {
                var temp = (b.toInt() and 0xff).toString(16)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result.append(temp)
            }
            return result.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}

/**
 * StoreUtil key under which getMachineImei keeps the IMEI.
 */
private const val IMEI = "imei"

/**
 * StoreUtil key under which getMarket keeps the channel.
 */
private const val CHANNEL_NAME = "channel_name"
