/*
 * Stand-in for Umeng's analytics configuration class (com.umeng.commonsdk.UMConfigure), which is not
 * served by any registry here. It keeps what it was given in static fields (readable by a test) and
 * logs it; it sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean logEnabled;
    public static Context context;
    public static String appkey;
    public static String channel;
    public static boolean preInitialized;
    public static boolean initialized;
    public static int deviceType;
    public static String pushSecret;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context ctx, String key, String channelName) {
        context = ctx;
        appkey = key;
        channel = channelName;
        preInitialized = true;
        log("preInit appkey=" + key + " channel=" + channelName);
    }

    /**
     * Uses the appkey and channel given to preInit.
     */
    public static void init(Context ctx, int type, String secret) {
        context = ctx;
        deviceType = type;
        pushSecret = secret;
        initialized = true;
        log("init appkey=" + appkey + " channel=" + channel + " deviceType=" + type);
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
