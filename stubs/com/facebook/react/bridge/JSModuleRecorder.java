// Stand-in only (no such class in React Native): plays the JS side of every JavaScriptModule that
// ReactContext.getJSModule hands out, recording each call instead of running JS. A test standing in
// for JS reads them with reactContext.getJSRecorder().getCalls() or getCalls(module, method), e.g.
// getCalls("RCTDeviceEventEmitter", "emit") -> args {eventName, data} and
// getCalls("RCTEventEmitter", "receiveEvent") -> args {targetTag, eventName, event}.
package com.facebook.react.bridge;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JSModuleRecorder {
    /** One call on a JS module: module is the interface's simple name, as RN names JS modules. */
    public static final class Call {
        public final String module;
        public final String method;
        public final Object[] args;

        Call(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return module + "." + method + Arrays.toString(args);
        }
    }

    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public List<Call> getCalls() {
        return new ArrayList<>(mCalls);
    }

    public List<Call> getCalls(String module, String method) {
        List<Call> result = new ArrayList<>();
        for (Call call : mCalls) {
            if (call.module.equals(module) && call.method.equals(method)) {
                result.add(call);
            }
        }
        return result;
    }

    public void clear() {
        mCalls.clear();
    }

    @SuppressWarnings("unchecked")
    <T extends JavaScriptModule> T create(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            mCalls.add(new Call(type.getSimpleName(), method.getName(), args == null ? new Object[0] : args));
            return null;
        });
    }
}
