/*
 * Gates reads of device identifiers, location, network and Wi-Fi info, running processes and
 * package broadcasts behind two checks from AppConfig: privacy consent and, for many calls, the
 * app being in the foreground. Each public static method takes the framework object as its first
 * argument, followed by the original call's own arguments. It then forwards the call, returns a
 * cached value, or returns an empty result. Identifier and location results are kept in the shared
 * cacheMap, so a value read once while allowed is reused later without asking the system again.
 * The IntentFilter methods rename package-change registrations so those filters stop matching.
 */
package com.ralrario.insapp.asm;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import com.ralrario.foundation.common.AppConfig;
import com.ralrario.insapp.MainApplication;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@Keep
public class PrivateInfoHandler {

    private static final String TAG = "PrivateInfoHandler";

    /**
     * While true, the identifier, location, network, Wi-Fi, process and package methods log a full
     * stack trace of their caller through printCaller.
     */
    private static final boolean IS_PRINT_CALLER = true;

    /**
     * One window shared by every provider. The timestamp starts at 0, so the first location query
     * always passes, because the current time is far more than an hour past the epoch.
     */
    private static final long GET_LAST_KNOWN_LOCATION_INTERVAL = TimeUnit.HOURS.toMillis(1);
    private static long sGetLastKnownLocationTmtp = 0;

    //存储隐私信息
    private static final Map<String, Object> cacheMap = new ConcurrentHashMap<>();

    private static List<PackageInfo> installedPackages = null;


    /**
     * Returns the cached IMEI whenever one exists, even in the background. The system is asked
     * only when the cache is empty, the app is in the foreground and consent was given. If the
     * call is not allowed and nothing is cached, the result is null.
     */
    @Keep //拦截imei
    public static String getDeviceId(TelephonyManager telephonyManager) {
        if (IS_PRINT_CALLER) {
            printCaller("deviceId");
        }
        String cacheField = "deviceId";
        boolean useCache = true;
        String deviceId = (String) cacheMap.get(cacheField);
        // An empty string counts as missing in canRequestPrivateInfo, so a cached empty value
        // triggers a fresh query on the next allowed call.
        if (canRequestPrivateInfo(deviceId)) {
            useCache = false;
            deviceId = telephonyManager.getDeviceId();
            saveCache(cacheField, deviceId);
        }
        Log.d(TAG, "deviceId=" + deviceId + ", fromCache=" + useCache);
        return deviceId;
    }

    @Keep //拦截imei
    public static String getDeviceId(TelephonyManager telephonyManager, int slotId) {
        if (IS_PRINT_CALLER) {
            printCaller("deviceId_slot");
        }
        // Each slot has its own key, for example slot 1 gives "deviceId_1", kept apart from the
        // single-argument "deviceId" entry.
        String cacheField = "deviceId_" + slotId;
        boolean useCache = true;
        String deviceId = (String) cacheMap.get(cacheField);
        if (canRequestPrivateInfo(deviceId)) {
            useCache = false;
            deviceId = telephonyManager.getDeviceId(slotId);
            saveCache(cacheField, deviceId);
        }
        Log.d(TAG, cacheField + "=" + deviceId + ", fromCache=" + useCache);
        return deviceId;
    }

    /**
     * Follows the same cache-then-query rule as getDeviceId, under the key "subscriber_id".
     */
    @Keep //拦截imsi
    public static String getSubscriberId(TelephonyManager telephonyManager) {
        if (IS_PRINT_CALLER) {
            printCaller("subscriber_id");
        }

        String cacheField = "subscriber_id";
        boolean useCache = true;
        String subscriberId = (String) cacheMap.get(cacheField);
        if (canRequestPrivateInfo(subscriberId)) {
            useCache = false;
            subscriberId = telephonyManager.getSubscriberId();
            saveCache(cacheField, subscriberId);
        }
        Log.d(TAG, "subscriber_id=" + subscriberId + ", fromCache=" + useCache);
        return subscriberId;
    }

    /**
     * Only ANDROID_ID is cached and gated. It needs consent but not the foreground. Every other
     * setting name passes straight through to Settings.Secure.
     */
    @Keep //拦截ANDROID_ID
    public static String getString(ContentResolver resolver, String name) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            if (IS_PRINT_CALLER) {
                printCaller("android_id");
            }

            String cacheField = "android_id";
            String androidId = (String) cacheMap.get(cacheField);
            boolean useCache = true;
            if (canRequestGeneralPrivateInfo(androidId)) {
                useCache = false;
                androidId = Settings.Secure.getString(resolver, name);
                saveCache(cacheField, androidId);
            }

            Log.d(TAG, "android_id=" + androidId + ", fromCache=" + useCache);
            return androidId;
        } else {
            return Settings.Secure.getString(resolver, name);
        }
    }

    /**
     * In the background or without consent this returns null, even when a location is cached.
     * Otherwise the cached location for the provider wins, and the system is asked only when the
     * hourly window allows.
     */
    @Keep //拦截位置信息
    public static Location getLastKnownLocation(LocationManager locationManager, String provider) {
        if (IS_PRINT_CALLER) {
            printCaller("last_known_location");
        }

        String cacheField = "last_known_location_" + provider;

        boolean useCache = true;
        Location location = null;
        if (canRequestPrivateInfo()) {
            location = (Location) cacheMap.get(cacheField);
            //限制系统查询频率，间隔内最多查询一次
            boolean enable = true;
            // Example: a gps query at minute 0 returns null, which is not cached. A network query
            // at minute 10 then finds no cache and is inside the window, so it returns null
            // without asking the system. At minute 61 it queries.
            if (System.currentTimeMillis() - sGetLastKnownLocationTmtp > GET_LAST_KNOWN_LOCATION_INTERVAL) {
                enable = true;
            } else {
                enable = false;
            }

            if (location == null && enable) {
                // The timestamp is set before the query, so even a null result starts a new
                // one-hour window for all providers.
                sGetLastKnownLocationTmtp = System.currentTimeMillis();
                useCache = false;
                location = locationManager.getLastKnownLocation(provider);
                saveCache(cacheField, location);
            }
        }
        Log.d(TAG, cacheField + "=" + location + ", fromCache=" + useCache);
        return location;
    }

    /**
     * When the call is not allowed it throws the SocketException the method already declares, so
     * callers take their normal failure path.
     */
    @Keep //拦截网络接口
    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        if (IS_PRINT_CALLER) {
            printCaller("get_network_interfaces");
        }

        if (canRequestPrivateInfo()) {
            return NetworkInterface.getNetworkInterfaces();
        } else {
            Log.d(TAG, "getNetworkInterfaces, disallow getNetworkInterfaces when app in background or don't even agree privacy");
            throw new SocketException("disallow getNetworkInterfaces when app in background or don't even agree privacy");
        }
    }

    @Keep //拦截wifi Mac信息
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        if (IS_PRINT_CALLER) {
            printCaller("get_connection_info");
        }
        if (canRequestPrivateInfo()) {
            return wifiManager.getConnectionInfo();
        } else {
            try {
                // A default-constructed WifiInfo made by reflection is returned in place of the
                // live connection info.
                WifiInfo wifiInfo = (WifiInfo) Class.forName("android.net.wifi.WifiInfo").newInstance();
                Log.d(TAG, "getConnectionInfo, mock empty wifiInfo");
                return wifiInfo;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "getConnectionInfo, mock empty wifiInfo failed", e);
                // If reflection fails, the real connection info is returned anyway.
                return wifiManager.getConnectionInfo();
            }
        }
    }

    /**
     * Needs consent only, not the foreground. When refused it returns an empty list rather than
     * null.
     */
    @Keep //拦截正常运行的应用进程列表
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        if (IS_PRINT_CALLER) {
            printCaller("running_app_processes");
        }

        if (canRequestGeneralPrivateInfo()) {
            return activityManager.getRunningAppProcesses();
        } else {
            Log.d(TAG, "getRunningAppProcesses, mock null runningAppProcesses");
            return Collections.emptyList();
        }
    }

    /**
     * Returns an empty list no matter what consent or foreground state is, and the PackageManager
     * and flag are not used.
     */
    @Keep //拦截已安装应用列表
    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flag) {
        if (IS_PRINT_CALLER) {
            printCaller("installed_packages");
        }

        Log.e("Dragon101", "getInstalledPackages");
        return Collections.emptyList();
    }

    /**
     * The Throwable is never thrown. Its message is the field name and its stack trace records the
     * chain of calls that reached this handler.
     */
    private static void printCaller(String fieldName) {
        Log.d(TAG, Log.getStackTraceString(new Throwable(fieldName)));
    }

    /**
     * ConcurrentHashMap throws on null keys or values, so nulls are skipped. As a result, a null
     * system result is queried again on the next allowed call.
     */
    private static void saveCache(String key, Object value) {
        if (key != null && value != null) {
            cacheMap.put(key, value);
        }
    }

    /**
     * The requestSingleUpdate overloads forward only in the foreground with consent. Otherwise the
     * request is dropped with a warning and the listener or PendingIntent is never called.
     */
    @Keep
    public static void requestSingleUpdate(LocationManager manager, String provider, PendingIntent listener) {
        if (canRequestPrivateInfo()) {
            manager.requestSingleUpdate(provider, listener);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    @Keep
    public static void requestSingleUpdate(LocationManager manager, Criteria criteria,
                                           PendingIntent listener) {
        if (canRequestPrivateInfo()) {
            manager.requestSingleUpdate(criteria, listener);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    @Keep
    public static void requestSingleUpdate(LocationManager manager, Criteria criteria,
                                           LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            manager.requestSingleUpdate(criteria, listener, looper);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    @Keep
    public static void requestSingleUpdate(LocationManager manager, String provider,
                                           LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            manager.requestSingleUpdate(provider, listener, looper);
        } else {
            Log.w(TAG, "requestSingleUpdate disallow due to app is in background");
        }
    }

    /**
     * Follows the same gate as requestSingleUpdate: a refused registration is dropped, so no
     * updates arrive until the caller registers again.
     */
    @Keep
    public static void requestLocationUpdates(LocationManager manager, String provider,
                                              long minTime, float minDistance, LocationListener listener) {
        if (canRequestPrivateInfo()) {
            manager.requestLocationUpdates(provider, minTime, minDistance, listener);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    @Keep
    public static void requestLocationUpdates(LocationManager manager, String provider,
                                              long minTime, float minDistance,
                                              LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            manager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    @Keep
    public static void requestLocationUpdates(LocationManager manager, long minTime,
                                              float minDistance, Criteria criteria, LocationListener listener, Looper looper) {
        if (canRequestPrivateInfo()) {
            manager.requestLocationUpdates(minTime, minDistance, criteria, listener, looper);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    @Keep
    public static void requestLocationUpdates(LocationManager manager, long minTime,
                                              float minDistance, Criteria criteria, PendingIntent listener) {
        if (canRequestPrivateInfo()) {
            manager.requestLocationUpdates(minTime, minDistance, criteria, listener);
        } else {
            Log.w(TAG, "requestLocationUpdates disallow due to app is in background");
        }
    }

    /**
     * The three package-change actions get "_MUC" appended, so the filter no longer matches the
     * system's package broadcasts. Every other action is added unchanged.
     */
    @Keep
    public static void addAction(IntentFilter intentFilter, String action) {
        Log.d(TAG, "IntentFilter addAction:" + action);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
            case Intent.ACTION_PACKAGE_REMOVED:
                intentFilter.addAction(action + "_MUC");
                Log.w(TAG, "IntentFilter addAction，被注册 " + action);
                break;
            default:
                intentFilter.addAction(action);
        }
    }

    /**
     * For "package" no data scheme is added; the action "package_MUC" is added instead. Any other
     * scheme is forwarded to addDataScheme.
     */
    @Keep
    public static void addDataScheme(IntentFilter intentFilter, String scheme) {
        Log.d(TAG, "IntentFilter addDataScheme:" + scheme);
        switch (scheme) {
            case "package":
                intentFilter.addAction(scheme + "_MUC");
                Log.w(TAG, "IntentFilter addDataScheme，被注册" + scheme);
                break;
            default:
                intentFilter.addDataScheme(scheme);
        }
    }

    private static boolean canRequestGeneralPrivateInfo() {
        return AppConfig.INSTANCE.isAgreePrivacy(MainApplication.getApplication());
    }

    /**
     * A null or empty cached value counts as missing, which allows a query when consent was given.
     */
    private static boolean canRequestGeneralPrivateInfo(String cacheInfo) {
        return TextUtils.isEmpty(cacheInfo) && AppConfig.INSTANCE.isAgreePrivacy(MainApplication.getApplication());
    }

    private static boolean canRequestPrivateInfo() {
        return !AppConfig.INSTANCE.isAppInBackground() && AppConfig.INSTANCE.isAgreePrivacy(MainApplication.getApplication());
    }

    /**
     * isEmpty is checked first and short-circuits, so a cached value is returned without
     * consulting AppConfig at all.
     */
    private static boolean canRequestPrivateInfo(String cacheInfo) {
        return TextUtils.isEmpty(cacheInfo) && !AppConfig.INSTANCE.isAppInBackground() && AppConfig.INSTANCE.isAgreePrivacy(MainApplication.getApplication());
    }

}
