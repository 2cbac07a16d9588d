/*
 * Bridge for calls from a web page in an RNCWebView: onJsExec takes a message map with url, key
 * and data, checks it, and runs the registered method on the UI thread with a
 * ConfirmBridgeContext. Replies are serialized to JSON and returned by evaluating script that
 * calls window.MucJsBridge.__invokeCallback with the key, the reply and an async flag. The
 * "/meta/has" and "/meta/list" methods here pass unknown queries, and the list, to the web view as
 * messages instead of replying directly.
 */
package com.ralrario.insapp.rn.bridge;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.rn.web.RNCWebView;

import java.util.Map;

public class WebViewJsBridge extends BaseJsBridge {

    private final RNCWebView m_webView;

    public WebViewJsBridge(ReactContext reactContext, RNCWebView webview){
        super(reactContext);
        m_webView = webview;
        importJavascriptInterface("/meta", new Object(){
            @ApiJsInterface
            public void has(final ApiContext apiContext) {
                String api = apiContext.getStringParameter("api");
                if (api.equals("")){
                    apiContext.setReturn(1, "缺少API参数");
                    return;
                }

                if (m_interface.containsKey(api)) {
                    apiContext.setReturn(0, "", true);
                } else {
                    // Unknown APIs are not answered false here; the query goes to the web view as
                    // a /meta/has message carrying the key. False is replied only if building or
                    // sending that message throws, including a failed cast.
                    try{
                        WritableMap map = Arguments.createMap();
                        WritableMap data = Arguments.createMap();
                        ConfirmBridgeContext context = (ConfirmBridgeContext) apiContext;
                        map.putString("url", "/meta/has");
                        map.putString("key", context.m_key);
                        data.putString("api", api);
                        map.putMap("data", data);
                        m_webView.dispatchMessage(map);
                    } catch(Exception e){
                        apiContext.setReturn(0, "", false);
                    }
                }
            }

            @ApiJsInterface
            public void list(final ApiContext apiContext){
                WritableArray apis = Arguments.createArray();
                for (Map.Entry<String, InterfaceMethod> entry : m_interface.entrySet()) {
                    apis.pushString(entry.getKey());
                }

                // Same pattern as has: the list goes to the web view as a /meta/list message, with
                // a direct reply only as a fallback.
                try{
                    WritableMap map = Arguments.createMap();
                    WritableMap data = Arguments.createMap();
                    ConfirmBridgeContext context = (ConfirmBridgeContext) apiContext;
                    map.putString("url", "/meta/list");
                    map.putString("key", context.m_key);
                    map.putArray("data", apis);
                    m_webView.dispatchMessage(map);
                } catch(Exception e){
                    apiContext.setReturn(0, "", apis);
                }
            }

        });
    }

    public boolean onJsExec(ReadableMap argv) {

        try{
           String path = argv.getString("url");
           String key = argv.getString("key");
           // data 不是对象（或缺省）时按非法参数答复 1
           ReadableMap data = argv.hasKey("data") && argv.getType("data") == ReadableType.Map
                   ? argv.getMap("data") : null;

            Map<String, InterfaceMethod> jsInterface = getInterface();
            // Unregistered paths and empty keys return false; a null key throws in isEmpty and
            // also ends as false.
            if (path == null || !jsInterface.containsKey(path) || key.isEmpty())
                return false;

           ConfirmBridgeContext bridge = new ConfirmBridgeContext(key, data, m_webView);

           // The context is built before this check so that even the bad-data reply reaches the
           // page under the request's key.
           if (data == null) {
                bridge.setReturn(1, "参数不是合法的json对象");
               return true;
           }
           invokeBridge(jsInterface.get(path), bridge);
           return true;
        }catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    protected void invokeBridge(final InterfaceMethod methodInfo, final ApiContext bridge) {
        UiThreadUtil.runOnUiThread(()->{
            invokeInnerBridge(methodInfo, bridge);
        });
    }

    public static class ConfirmBridgeContext extends ApiContext {
        private final String m_key;
        private final RNCWebView m_webview;

        public ConfirmBridgeContext(String key, ReadableMap argv, RNCWebView webView) {
            super(argv);
            m_key = key;
            m_webview = webView;
        }

        public void setReturn(WritableMap returnValue) {
            try{
                // The key is also written into the reply map, so the JSON object carries it
                // alongside code, msg and data.
                returnValue.putString("key", m_key);
                this.setReturn(JSON.toJSONString(returnValue.toHashMap()));
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        private void setReturn(String value) {
            try{
                // The key is JSON-encoded into a quoted script string, and the reply JSON is
                // inserted as an object literal. For example, key k1 with a true result gives
                // __invokeCallback("k1", {..."data":true,..."key":"k1"}, 0). The typeof guards
                // make the call a no-op when the page has not defined the function.
                String jsCode = "typeof window['MucJsBridge'] !== 'undefined' && "
                        + " typeof window['MucJsBridge']['__invokeCallback'] === 'function' && "
                        + " window['MucJsBridge']['__invokeCallback']("
                        + JSON.toJSONString(m_key) + ","
                        + value + ","+ (m_isAsyncInterface ? "1" : "0") + ");";

                // setReturn can be reached from the thread running onJsExec, as with the bad-data
                // reply, so the script evaluation is posted to the UI thread.
                UiThreadUtil.runOnUiThread(()->{
                    m_webview.evaluateJavascriptWithFallback(jsCode);
                });
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
