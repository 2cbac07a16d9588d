package com.ralrario.insapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JSModuleRecorder;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.foundation.common.AppConfig;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.RNCApiModule;
import com.ralrario.insapp.rn.RNRootViewPreLoader;
import com.ralrario.insapp.rn.ReactNativeHostManager;
import com.ralrario.insapp.rn.utils.NotificationUtil;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Test side of the RN stand-in: stands in for JS when it calls ApiModule and reads its answers. */
public final class Rn {

    private Rn() {
    }

    /** Robolectric keeps static fields between tests: forget the host and root views of a previous test. */
    public static void reset() throws Exception {
        Field host = ReactNativeHostManager.class.getDeclaredField("mReactNativeHost");
        host.setAccessible(true);
        ReactNativeHost old = (ReactNativeHost) host.get(null);
        if (old != null) {
            old.clear();
        }
        host.set(null, null);
        Field views = RNRootViewPreLoader.class.getDeclaredField("sRootViews");
        views.setAccessible(true);
        ((Map<?, ?>) views.get(null)).clear();
    }

    /** Robolectric keeps AppConfig's count of started activities between tests: back to none (background). */
    public static void background() {
        while (!AppConfig.INSTANCE.isAppInBackground()) {
            AppConfig.changeAppInBackground(false);
        }
    }

    /** The RN context the app's host builds (as RN does when the root view starts). */
    public static ReactContext context() {
        var manager = MainApplication.getApplication().getReactNativeHost().getReactInstanceManager();
        if (!manager.hasStartedCreatingInitialContext()) {
            manager.createReactContextInBackground();
        }
        return manager.getCurrentReactContext();
    }

    public static RNCApiModule api() {
        return context().getNativeModule(RNCApiModule.class);
    }

    /**
     * Calls ApiModule.postMessage as JS does and waits (up to 10 s) for the answer: the callback's
     * argument for a sync api, the NotificationUtil event's data (url "path:key") for an async one.
     */
    public static WritableMap post(String path, ReadableMap payload) {
        String key = "k" + System.nanoTime();
        AtomicReference<WritableMap> sync = new AtomicReference<>();
        api().postMessage(key, path, payload, args -> sync.set((WritableMap) args[0]));
        return await(() -> sync.get() != null ? sync.get() : asyncAnswer(path + ":" + key));
    }

    private static WritableMap asyncAnswer(String url) {
        for (JSModuleRecorder.Call call : context().getJSRecorder().getCalls("RCTDeviceEventEmitter", "emit")) {
            ReadableMap params = (ReadableMap) call.args[1];
            if (NotificationUtil.EVENT_NAME.equals(call.args[0]) && url.equals(params.getString("url"))) {
                return (WritableMap) params.getMap("data");
            }
        }
        return null;
    }

    /** Runs the main looper until the supplier answers non-null; null after 10 s. */
    public static <T> T await(Supplier<T> answer) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.get();
            if (value != null || System.currentTimeMillis() > end) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
