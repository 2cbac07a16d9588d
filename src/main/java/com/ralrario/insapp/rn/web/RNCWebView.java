/*
 * A WebView inside React Native that connects page scripts, native code and JS events. Pages call
 * window.MucJsBridge.postMessage, and the parsed message goes to WebViewJsBridge. Title changes,
 * messages and reaching the first page go back to React as direct events tagged with this view's
 * id. Navigation to a URL that matches any of the application's intercept patterns is cancelled.
 */
package com.ralrario.insapp.rn.web;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.bridge.WebViewJsBridge;
import com.ralrario.insapp.rn.events.TopBackToEndEvent;
import com.ralrario.insapp.rn.events.TopMessageEvent;
import com.ralrario.insapp.rn.events.TopReceivedTitleEvent;

import java.util.regex.Pattern;

/**
 * RN 中的 H5 容器。页面通过 window.MucJsBridge.postMessage(JSON.stringify({url, key, data}))
 * 调用原生 api（WebViewJsBridge），结果经 window.MucJsBridge.__invokeCallback 回到页面。
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "ViewConstructor"})
public class RNCWebView extends WebView {

    private final ThemedReactContext mReactContext;
    private final WebViewJsBridge mBridge;

    public RNCWebView(ThemedReactContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mBridge = new WebViewJsBridge(reactContext, this);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUserAgentString(UserAgent.getUserAgent(reactContext));
        // The object is registered under the name the page calls, so renaming either side breaks
        // the bridge.
        addJavascriptInterface(new MucJsBridge(), "MucJsBridge");

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                WritableMap data = Arguments.createMap();
                data.putString("title", title);
                // getId is this view's React tag, which routes the event to the matching JS
                // component.
                dispatchEvent(new TopReceivedTitleEvent(getId(), data));
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 命中 RN 设置的拦截规则（setInterceptUrlRule）的 url 不加载
                for (Pattern pattern : MainApplication.getApplication().getInterceptUrlRegExps()) {
                    // find matches anywhere in the url, so a pattern need not cover the whole
                    // address. Returning true stops the WebView from loading the url.
                    if (pattern.matcher(url).find()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 页面可调用的原生对象 window.MucJsBridge。
     */
    public class MucJsBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            // The WebView calls this on a background thread, not the UI thread. The message must
            // be a JSON object string for parseObject to build the map.
            mBridge.onJsExec(Arguments.makeNativeMap(JSON.parseObject(message)));
        }
    }

    /**
     * 以 TopMessageEvent（JS 的 onMessage）把消息发给 RN。
     */
    public void dispatchMessage(WritableMap map) {
        dispatchEvent(new TopMessageEvent(getId(), map));
    }

    public void evaluateJavascriptWithFallback(String script) {
        // Below KitKat there is no evaluateJavascript, so the script runs through a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * 有历史则后退，否则通知 RN 已退到第一页（TopBackToEndEvent）。
     */
    @Override
    public void goBack() {
        // At the first page, the back press is handed to React instead of leaving the view.
        if (canGoBack()) {
            super.goBack();
        } else {
            dispatchEvent(new TopBackToEndEvent(getId(), Arguments.createMap()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the key goes through goBack and is not passed on by
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dispatchEvent(Event event) {
        // Events go through UIManagerModule's dispatcher, so that module must exist in this React
        // context.
        mReactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
    }
}
