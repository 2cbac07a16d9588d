// Stand-in for React Native's ReactContext: the context native modules and views see: current activity,
// activity/lifecycle listeners, native modules (each package's created on first lookup, as RN's bridge
// does) and JS modules (recorded by a JSModuleRecorder: see getJSRecorder()). A ThemedReactContext shares
// all of this with its ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.react.ReactPackage;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final ReactContext mRoot;
    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private final JSModuleRecorder mJSRecorder = new JSModuleRecorder();
    private @Nullable WeakReference<Activity> mCurrentActivity;
    private @Nullable List<ReactPackage> mPackages;
    private @Nullable Map<String, NativeModule> mNativeModules;

    public ReactContext(Context base) {
        super(base);
        mRoot = this;
    }

    /** A context over another base that shares everything with {@code shared}. */
    protected ReactContext(Context base, ReactContext shared) {
        super(base);
        mRoot = shared.mRoot;
    }

    /** Called by ReactInstanceManager once: the packages whose modules this context serves. */
    public void initializeWithPackages(List<ReactPackage> packages) {
        mRoot.mPackages = packages;
    }

    /**
     * Stays true from initializeWithPackages on, even after ReactInstanceManager.destroy(), unlike
     * React Native, where it turns false once the instance is destroyed.
     */
    public boolean hasActiveCatalystInstance() {
        return mRoot.mPackages != null;
    }

    public boolean hasActiveReactInstance() {
        return hasActiveCatalystInstance();
    }

    public @Nullable Activity getCurrentActivity() {
        return mRoot.mCurrentActivity == null ? null : mRoot.mCurrentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Only adds the listener, whereas React Native's ReactContext also calls onHostResume at
        // once on a listener added while the host is resumed.
        mRoot.mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mRoot.mLifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mRoot.mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mRoot.mActivityEventListeners.remove(listener);
    }

    /**
     * Accepts any thread, where React Native asserts that it runs on the UI thread; onHostPause
     * and onHostDestroy do the same.
     */
    public void onHostResume(@Nullable Activity activity) {
        mRoot.mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mRoot.mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mRoot.mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mRoot.mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
        mRoot.mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityEventListener listener : mRoot.mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mRoot.mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    /** The recorder behind every JS module of this context (stand-in only). */
    public JSModuleRecorder getJSRecorder() {
        return mRoot.mJSRecorder;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return mRoot.mJSRecorder.create(jsInterface);
    }

    public @Nullable <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules().values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public @Nullable NativeModule getNativeModule(String moduleName) {
        return nativeModules().get(moduleName);
    }

    public void runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }

    // The modules of every package are created on the first lookup and kept by name.
    private Map<String, NativeModule> nativeModules() {
        synchronized (mRoot) {
            if (mRoot.mNativeModules == null && mRoot.mPackages != null) {
                mRoot.mNativeModules = new LinkedHashMap<>();
                for (ReactPackage reactPackage : mRoot.mPackages) {
                    for (NativeModule module : reactPackage.createNativeModules((ReactApplicationContext) mRoot)) {
                        mRoot.mNativeModules.put(module.getName(), module);
                    }
                }
            }
            return mRoot.mNativeModules == null ? Collections.<String, NativeModule>emptyMap() : mRoot.mNativeModules;
        }
    }
}
