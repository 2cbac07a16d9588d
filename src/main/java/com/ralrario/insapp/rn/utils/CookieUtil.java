package com.ralrario.insapp.rn.utils;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;

/**
 * WebView 的 Cookie 读写，基于系统 CookieManager，RN 与 H5 共用同一份 Cookie。
 */
public class CookieUtil {

    /**
     * 取 url 对应的全部 Cookie（"name=value; name2=value2"），没有时为 null。
     */
    public static String get(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * 写入一条 Set-Cookie 格式的 Cookie，并立即落盘。
     */
    public static void set(Context context, String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        sync(context);
    }

    public static void set(Context context, String url, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        sync(context);
    }

    /**
     * 把内存中的 Cookie 同步到磁盘。
     */
    public static void sync(Context context) {
        CookieManager.getInstance().flush();
    }
}
