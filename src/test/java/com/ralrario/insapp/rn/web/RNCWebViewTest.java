/*
 * Tests RNCWebView as created by the app's own "RNCWebView" view manager inside RNHomeActivity.
 * Page calls go in through the MucJsBridge JavaScript interface as JSON. Answers are read back by
 * parsing the last script the view evaluated. Events sent to RN are read from the context's JS
 * recorder. Robolectric's ShadowWebView exposes loaded URLs, clients and back navigation.
 */
package com.ralrario.insapp.rn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSModuleRecorder;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RNCWebViewTest {
    private Activity activity;
    private ViewManager manager;
    private RNCWebView view;

    /**
     * Rn.reset comes first so that no host from an earlier test survives. The manager is found by
     * name among the host's view managers, and get() throws if it is absent.
     */
    @Before
    public void setUp() throws Exception {
        Rn.reset();
        activity = Robolectric.buildActivity(RNHomeActivity.class).setup().get();
        Rn.context();
        manager = MainApplication.getApplication().getReactNativeHost().getReactInstanceManager().getViewManagers()
                .stream().filter(m -> "RNCWebView".equals(m.getName())).findFirst().get();
        view = (RNCWebView) manager.createView(new ThemedReactContext(
                (ReactApplicationContext) Rn.context(), activity));
    }

    private ShadowWebView web() {
        return shadowOf(view);
    }

    /**
     * The JSON is built by string concatenation: data is inserted as raw JSON, so "\"text\"" is a
     * string and not an object, and url and key must not contain quotes. The main looper is idled
     * so that the answer is dispatched.
     */
    private void page(String url, String key, String data) {
        ((RNCWebView.MucJsBridge) web().getJavascriptInterface("MucJsBridge"))
                .postMessage("{\"url\":\"" + url + "\",\"key\":\"" + key + "\",\"data\":" + data + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callback script's arguments [key, result, isAsync], or null when no script ran. */
    private JSONArray callback() {
        String js = web().getLastEvaluatedJavascript();
        return js == null ? null : JSON.parseArray(
                "[" + js.substring(js.indexOf("__invokeCallback'](") + 19, js.lastIndexOf(')')) + "]");
    }

    /**
     * Each recorded receiveEvent call holds the view id, the event name and the payload, in that
     * order; only calls whose name matches are kept.
     */
    private List<Object[]> events(String name) {
        return Rn.context().getJSRecorder().getCalls("RCTEventEmitter", "receiveEvent").stream()
                .map(c -> c.args).filter(a -> name.equals(a[1])).collect(Collectors.toList());
    }

    @Test
    public void pageCallIsAnsweredThroughCallbackScript() {
        // Setting source.uri through the manager loads that URL into the view.
        manager.updateProperties(view, Arguments.makeNativeMap(Map.of("source", Map.of("uri", "https://h5.test/p"))));
        assertEquals("https://h5.test/p", web().getLastLoadedUrl());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("l", "hello"));
        page("/system/getClipboard", "k1", "{}");
        JSONArray args = callback();
        assertEquals("k1", args.getString(0));
        assertEquals(0, args.getJSONObject(1).getIntValue("code"));
        assertEquals("hello", args.getJSONObject(1).getJSONObject("data").getString("data"));
        assertEquals(0, args.getIntValue(2));
    }

    @Test
    public void badCallsMetaEventsBackAndInterceptRules() {
        // An unknown path evaluates no script. A string as data answers code 1. /meta/has answers
        // true for a native api, while an api the view does not handle natively produces no new
        // callback (the last one is still k3) and is forwarded to RN as a topMessage event
        // carrying the key and data.
        page("/nothing/here", "k0", "{}");
        assertNull(callback());
        page("/system/getClipboard", "k2", "\"text\"");
        assertEquals(1, callback().getJSONObject(1).getIntValue("code"));
        page("/meta/has", "k3", "{\"api\":\"/weixin/isInstall\"}");
        assertEquals("k3", callback().getString(0));
        assertTrue(callback().getJSONObject(1).getBooleanValue("data"));
        page("/meta/has", "k4", "{\"api\":\"/rn/only\"}");
        assertEquals("k3", callback().getString(0));
        Object[] message = events("topMessage").get(0);
        assertEquals(view.getId(), message[0]);
        assertEquals("k4", ((ReadableMap) message[2]).getString("key"));
        assertEquals("/rn/only", ((ReadableMap) message[2]).getMap("data").getString("api"));

        web().getWebChromeClient().onReceivedTitle(view, "Title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ((ReadableMap) events("topReceivedTitle").get(0)[2]).getString("title"));

        // Back consumes the key and calls goBack while history exists; without history it emits
        // topBackToEnd with the view's id.
        web().setCanGoBack(true);
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(events("topBackToEnd").isEmpty());
        web().setCanGoBack(false);
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.getId(), events("topBackToEnd").get(0)[0]);

        WritableArray rules = Arguments.createArray();
        rules.pushString("^https?://ads\\.");
        rules.pushString("\\.apk$");
        Rn.api().setInterceptUrlRule(rules, (Promise) Proxy.newProxyInstance(
                Promise.class.getClassLoader(), new Class<?>[]{Promise.class}, (p, m, a) -> null));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://ads.x.com/a"));
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://h5.test/app.apk"));
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(view, "https://h5.test/ads.html"));
    }
}
