/*
 * Bridge for calls from React Native code: onJsExec wraps each call in a ReactNativeApiContext,
 * replies with code 1 for unknown paths, and otherwise runs the registered method on the UI
 * thread. It also registers "/meta/has" and "/meta/list", which answer from the shared registry.
 * Direct methods reply to the caller's callback, while asynchronous ones send a message tagged
 * with path and key.
 */
package com.ralrario.insapp.rn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.rn.utils.NotificationUtil;

import java.util.Map;

public class ReactApiJsBridge extends BaseJsBridge {
    private final ReactApplicationContext m_reactContext;

    public ReactApiJsBridge(ReactApplicationContext reactApplicationContext){
        super(reactApplicationContext);
        m_reactContext = reactApplicationContext;
        // These are registered after the base constructor's APIs, so list returns every API plus
        // the two /meta entries.
        importJavascriptInterface("/meta", new Object(){
            @ApiJsInterface
            public void has(ApiContext reactNativeApiContext) {
                String api = reactNativeApiContext.getStringParameter("api");
                if (api.equals("")){
                    reactNativeApiContext.setReturn(1, "缺少API参数");
                    return;
                }

                // Answers code 0 with data true or false; only a missing or empty api parameter
                // gives code 1.
                if (!m_interface.containsKey(api)) {
                    reactNativeApiContext.setReturn(0, "", false);
                } else {
                    reactNativeApiContext.setReturn(0, "", true);
                }

            }

            @ApiJsInterface
            public void list(ApiContext reactNativeApiContext){
                WritableArray apis = Arguments.createArray();
                for (Map.Entry<String, InterfaceMethod> entry : m_interface.entrySet()) {
                    apis.pushString(entry.getKey());
                }
                reactNativeApiContext.setReturn(0, "", apis);
            }
        });

    }

    /**
     * Returns false only for a null path or an exception while building or dispatching; an unknown
     * path still counts as handled and returns true.
     */
    public boolean onJsExec(String key, String path, ReadableMap argv, Callback callback){
        if (path == null)
            return false;
        try {
            ReactNativeApiContext bridge = new ReactNativeApiContext(m_reactContext, key, path, argv, callback);

            Map<String, InterfaceMethod> jsInterface = getInterface();
            if (!jsInterface.containsKey(path)) {
                bridge.setReturn(1, "没有找到指定的api");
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
        // API methods run on the UI thread, whatever thread onJsExec was called on.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeInnerBridge(methodInfo, bridge);
            }
        });
    }

    public static class ReactNativeApiContext extends ApiContext {
        private final ReactContext m_reactContext;
        private final Callback m_callback;
        private final String m_path;
        private final String m_key;

        public ReactNativeApiContext(ReactContext reactContext, String key, String path, ReadableMap reactNativeArgv, Callback callback) throws Exception {
            super(reactNativeArgv);
            m_reactContext = reactContext;
            m_callback = callback;
            m_path = path;
            m_key = key;
        }

        protected void setReturn(WritableMap returnValue) {
            // Async replies are wrapped as data plus a url of the form "path:key", for example
            // "/system/x:k1", which identifies the request.
            if (m_isAsyncInterface) {
                WritableMap params = Arguments.createMap();
                params.putMap("data", returnValue);
                params.putString("url", m_path + ":" + m_key);
                NotificationUtil.sendMessage(m_reactContext, params);
            }else {
                // A React Native Callback may be invoked only once, so a direct method should
                // reply a single time.
                if (m_callback != null) {
                    m_callback.invoke(returnValue);
                }
            }
        }
    }
}
