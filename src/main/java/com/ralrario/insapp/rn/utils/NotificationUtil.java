package com.ralrario.insapp.rn.utils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * 原生主动通知 JS：以 RN 设备事件 "NativeMessage" 发出（JS 侧用
 * DeviceEventEmitter.addListener("NativeMessage", ...) 接收）。异步 api 的结果也经此返回，
 * params 为 {url: "path:key", data: {code, msg, data}}。
 */
public class NotificationUtil {

    public static final String EVENT_NAME = "NativeMessage";

    public static void sendMessage(ReactContext reactContext, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_NAME, params);
    }
}
