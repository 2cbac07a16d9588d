/*
 * Connects an Activity's lifecycle to the React Native host. loadApp supplies the root view,
 * either one already started by RNRootViewPreLoader or a new one. The onHost methods pass resume,
 * pause and destroy to the instance manager only once the host has an instance. onHostDestroy
 * releases the root view, so loadApp can run again afterwards.
 */
package com.ralrario.insapp.rn;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Activity 与 RN 宿主之间的委托（同 RN 的 ReactDelegate），loadApp 优先使用
 * RNRootViewPreLoader 预加载的根视图。
 */
public class RNDelegate {

    private final Activity mActivity;
    private final ReactNativeHost mReactNativeHost;
    @Nullable
    private final Bundle mLaunchOptions;
    /**
     * This is null before loadApp and again after onHostDestroy, and a non-null value makes
     * loadApp throw.
     */
    private ReactRootView mReactRootView;

    public RNDelegate(Activity activity, ReactNativeHost reactNativeHost,
                      @Nullable String appKey, @Nullable Bundle launchOptions) {
        mActivity = activity;
        mReactNativeHost = reactNativeHost;
        mLaunchOptions = launchOptions;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    public void loadApp(String appKey) {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        ReactRootView preloaded = RNRootViewPreLoader.getRootView(appKey);
        if (preloaded != null) {
            // 预加载时以闪屏页为 context，换成当前 Activity
            if (preloaded.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) preloaded.getContext()).setBaseContext(mActivity);
            }
            // The preloaded view has already run startReactApplication, so it is used as it is,
            // and the launch options held here do not reach it.
            mReactRootView = preloaded;
            return;
        }
        mReactRootView = createRootView();
        // A new view starts the app under appKey with this delegate's launch options, and the host
        // builds its instance manager the first time one is asked for.
        mReactRootView.startReactApplication(getReactInstanceManager(), appKey, mLaunchOptions);
    }

    public ReactRootView getReactRootView() {
        return mReactRootView;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactNativeHost.getReactInstanceManager();
    }

    public void onHostResume() {
        if (mReactNativeHost.hasInstance()) {
            // The Activity must implement DefaultHardwareBackBtnHandler, or this cast throws
            // ClassCastException.
            getReactInstanceManager().onHostResume(mActivity, (DefaultHardwareBackBtnHandler) mActivity);
        }
    }

    public void onHostPause() {
        if (mReactNativeHost.hasInstance()) {
            getReactInstanceManager().onHostPause(mActivity);
        }
    }

    public void onHostDestroy() {
        if (mReactRootView != null) {
            // Unmounting stops the React app in this view. A preloaded view can still sit in
            // RNRootViewPreLoader's map until detachView is called for it.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactNativeHost.hasInstance()) {
            getReactInstanceManager().onHostDestroy(mActivity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 boolean shouldForwardToReactInstance) {
        // Results are passed on only when the caller asks for it and an instance exists.
        if (mReactNativeHost.hasInstance() && shouldForwardToReactInstance) {
            getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * 没有开发者菜单：只有开启开发者支持时才消费菜单键。
     */
    public boolean shouldShowDevMenuOrReload(int keyCode, KeyEvent event) {
        // This only reports whether the menu key should be consumed; nothing here opens a menu or
        // reloads.
        return mReactNativeHost.hasInstance()
                && mReactNativeHost.getUseDeveloperSupport()
                && keyCode == KeyEvent.KEYCODE_MENU;
    }

    public boolean onBackPressed() {
        if (mReactNativeHost.hasInstance()) {
            // Once an instance exists, back is always reported as handled, and React decides what
            // it does.
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }
}
