/*
 * Exposes RNCWebView to JS. Each JS instance gets a new view, the source prop loads its uri, and
 * the view is destroyed when React drops it. Three direct events are mapped to JS callback props.
 */
package com.ralrario.insapp.rn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ralrario.insapp.rn.events.TopBackToEndEvent;
import com.ralrario.insapp.rn.events.TopMessageEvent;
import com.ralrario.insapp.rn.events.TopReceivedTitleEvent;
import com.ralrario.insapp.rn.web.RNCWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * JS 组件 RNCWebView：source.uri 加载页面；页面经 MucJsBridge 调原生 api，
 * 事件 onMessage / onReceivedTitle / onBackToEnd 回到 JS。
 */
public class RNCWebViewManager extends SimpleViewManager<RNCWebView> {

    /**
     * getName returns this string, so JS looks up the component by this exact name.
     */
    public static final String REACT_CLASS = "RNCWebView";

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    protected RNCWebView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new RNCWebView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(RNCWebView view, @Nullable ReadableMap source) {
        // A null source, or one without uri, loads nothing and keeps the current page. Every new
        // uri reloads the view.
        if (source != null && source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        }
    }

    @Override
    public void onDropViewInstance(@NonNull RNCWebView view) {
        super.onDropViewInstance(view);
        // The base cleanup runs first, then destroy frees the WebView's native resources.
        view.destroy();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each native event name maps to the JS prop that receives it, so a TopMessageEvent
        // reaches onMessage.
        Map<String, Object> events = new HashMap<>();
        events.put(TopMessageEvent.EVENT_NAME, registration("onMessage"));
        events.put(TopReceivedTitleEvent.EVENT_NAME, registration("onReceivedTitle"));
        events.put(TopBackToEndEvent.EVENT_NAME, registration("onBackToEnd"));
        return events;
    }

    /**
     * For direct events, React Native reads the registrationName key as the JS handler's prop
     * name.
     */
    private static Map<String, Object> registration(String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("registrationName", name);
        return map;
    }
}
