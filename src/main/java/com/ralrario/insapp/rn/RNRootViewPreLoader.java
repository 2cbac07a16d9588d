/*
 * Caches started ReactRootViews by component name in a static map. preLoad builds and starts a
 * view for a name, and getRootView hands it out without removing it. detachView removes it from
 * the map and from its parent. getReactContext reads the current context from the application's
 * host.
 */
package com.ralrario.insapp.rn;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.ralrario.insapp.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * RN 根视图预加载：在闪屏页提前创建组件的 ReactRootView 并启动，RNHomeActivity 打开时由
 * RNDelegate.loadApp 通过 getRootView 直接取用，不必再等待创建。
 * 预加载的根视图以 MutableContextWrapper 包住闪屏页，取用时换成新的 Activity，闪屏页结束后不被持有。
 */
public class RNRootViewPreLoader {

    private static final Map<String, ReactRootView> sRootViews = new HashMap<>();

    /**
     * 为组件 name 创建并启动根视图；已预加载过的组件不重复创建。
     */
    public static void preLoad(Activity activity, @Nullable Bundle launchOptions, String name) {
        // A second preLoad for the same name returns at once, even when it is given different
        // launch options.
        if (sRootViews.containsKey(name)) {
            return;
        }
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        // The MutableContextWrapper lets RNDelegate later point the view's base context at the
        // Activity that shows it.
        ReactRootView rootView = new ReactRootView(new MutableContextWrapper(activity));
        rootView.startReactApplication(host.getReactInstanceManager(), name, launchOptions);
        sRootViews.put(name, rootView);
    }

    /**
     * 预加载的根视图，没有时为 null。取用后仍由这里持有，直到 detachView。
     */
    @Nullable
    public static ReactRootView getRootView(@Nullable String name) {
        return sRootViews.get(name);
    }

    /**
     * 把根视图从父布局中移除并不再持有。
     */
    public static void detachView(@Nullable String name) {
        ReactRootView rootView = sRootViews.remove(name);
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * RN 上下文已创建时返回它，否则为 null。
     */
    @Nullable
    public static ReactContext getReactContext() {
        ReactNativeHost host = MainApplication.getApplication().getReactNativeHost();
        // With no instance there can be no context, so null is returned and no instance is
        // created.
        if (!host.hasInstance()) {
            return null;
        }
        return host.getReactInstanceManager().getCurrentReactContext();
    }
}
