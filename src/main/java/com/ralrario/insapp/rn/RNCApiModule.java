/*
 * Exposes native helpers to JavaScript as the React Native module "ApiModule". It provides
 * constants for environment, version and user agent, message routing through ReactApiJsBridge,
 * cookies, language, file-cache storage, URL intercept rules and the soft-input mode. Most promise
 * methods wrap their work in try/catch and reject with code "10001" plus the exception's message,
 * so JavaScript gets a rejected promise. The ReactApplicationContext from the constructor is
 * passed to the cookie, language and storage helpers and is used to find the current activity.
 */
package com.ralrario.insapp.rn;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.language.LanguageManager;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.foundation.utils.StoreUtil;
import com.ralrario.insapp.rn.bridge.ReactApiJsBridge;
import com.ralrario.insapp.rn.utils.CookieUtil;
import com.ralrario.foundation.utils.SystemInfo;
import com.ralrario.insapp.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RNCApiModule extends ReactContextBaseJavaModule {

    private ReactApiJsBridge mBridge;
    private ReactApplicationContext mContext;

    private static final String ENVIRONMENT_KEY = "ENV";
    private static final String VERSION_KEY = "VERSION";
    private static final String USER_AGENT_KEY = "USER_AGENT";

    public RNCApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // One bridge per module instance handles every postMessage route.
        mBridge = new ReactApiJsBridge(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript looks the module up under this name, so changing it breaks every caller on
        // the JS side.
        return "ApiModule";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // These values are snapshots taken when React Native reads the constants, so changes to
        // the environment or user agent afterwards are not seen here.
        final Map<String, Object> constants = new HashMap<>();

        constants.put(ENVIRONMENT_KEY, AppConfig.INSTANCE.getEnv());
        constants.put(VERSION_KEY, SystemInfo.INSTANCE.getVersion(mContext));
        constants.put(USER_AGENT_KEY, UserAgent.INSTANCE.getRNUserAgent(mContext));
        return constants;
    }

    /**
     * The key, path and payload go to the bridge untouched, and the callback is passed along, so
     * the bridge decides whether and when JavaScript hears back.
     */
    @ReactMethod
    public void postMessage(final String key, final String path, final ReadableMap payload, final Callback callback) {
        //路由分发
        mBridge.onJsExec(key, path, payload, callback);
    }

    @ReactMethod
    public void getCookie(String url, final Promise promise) {
        try {
            // Whatever CookieUtil returns for the URL is handed to JavaScript as is.
            promise.resolve(CookieUtil.get(mContext, url));
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }


    @ReactMethod
    public void setCookie(String domainUrl, ReadableMap cookieMap, final Promise promise) {
        try {
            StringBuffer cookie = new StringBuffer();
            // Example: name "sid", value "a1", expires "X", path "/" and domain "d" give
            // "sid=a1;expires=X;path=/;domain=d;". Every attribute is always written, whatever the
            // map holds.
            cookie.append(cookieMap.getString("name")+"="+cookieMap.getString("value")+";")
                    .append("expires="+ cookieMap.getString("expires")+";")
                    .append("path="+cookieMap.getString("path")+";")
                    .append("domain="+cookieMap.getString("domain")+";");
            CookieUtil.set(mContext, domainUrl, cookie.toString());
            promise.resolve("");
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    /**
     * 设置Cookie
     * @param domainUrl 为设置Cookie的域名，如www.baidu.com
     * @param response 是http response 返回的set-Cookie对应的字符串
     *           response 可能包含多个Cookie，根据","切割成单个Cookie，并且set给指定域名
     */
    @ReactMethod
    public void setCookiesFromResponse(String domainUrl, String response, final Promise promise) {
        //可能在一个setCookie有多个cookie，这些cookie用“,”分隔开。
        //由于在Cookie里expires参数的日期字符串包含",",所以不能简单的用","切割，而是用一有限定式的表达式切割，双引号部分的正则表达式为“,\s+"，当","后面紧跟着多个空格" "时才算一个cookie的分割
        String[] setCookieStrings = response.split("(?i)(?<!expires=[^,]{1,100}),\\s+");
        // The header splits only at a comma followed by whitespace, and not when that comma sits
        // inside an expires value (attribute name in any case, e.g. "Expires="). The lookbehind
        // matches when only 1 to 100 non-comma characters
        // lie between "expires=" and the comma. The comma inside a date such as "expires=Mon, ..."
        // is kept, while the comma that ends the date value splits. Java needs the bounded {1,100}
        // because lookbehind length must be finite. A comma more than 100 characters after
        // "expires=" is treated as a separator.
        ArrayList<String> setCookies = new ArrayList(Arrays.asList(setCookieStrings));
        // Only the storing step is inside try. The split above runs before it, so an error there
        // does not become a "10001" rejection.
        try {
            CookieUtil.set(mContext, domainUrl, setCookies);
            promise.resolve("");
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void setLanguage(String language, final Promise promise) {
        try {
            // The language string is passed to LanguageManager without checks; any error it throws
            // becomes a rejection.
            LanguageManager.INSTANCE.setLanguage(mContext, language);
            promise.resolve(null);
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getLanguage(final Promise promise) {
        try {
            promise.resolve(LanguageManager.INSTANCE.getLanguage(mContext));
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void setStorage(String key, String value, final Promise promise) {
        try {
            // Both storage methods use FILE_CACHE, so a value set here is read back by getStorage
            // under the same key.
            StoreUtil.set(mContext, key, value, StoreUtil.StorageType.FILE_CACHE);
            promise.resolve(null);
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getStorage(String key, final Promise promise) {
        try {
            promise.resolve(StoreUtil.get(mContext, key, StoreUtil.StorageType.FILE_CACHE));
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void setInterceptUrlRule(ReadableArray rules, final Promise promise) {
        try {
            // The rules array goes to the application object unchanged, and JavaScript gets null
            // once it has been stored.
            MainApplication.getApplication().setInterceptUrlRegExps(rules);
            promise.resolve(null);
        } catch (final Exception e) {
            promise.reject(
                    "10001", "线程错误："+e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void setSoftInputMode(final int mode, final Promise promise) {
        // Window changes must run on the UI thread, so the work is posted there and the promise is
        // settled from that thread.
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = mContext.getCurrentActivity();
                        if (activity != null) {
                            // Only ADJUST_RESIZE and ADJUST_PAN are applied. Any other mode leaves
                            // the window as it was.
                            if (mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                                activity.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            } else if (mode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) {
                                activity.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                        }
                        // Resolves in every case, including when there is no current activity or
                        // the mode was ignored.
                        promise.resolve(null);
                    }
                });

    }

}
