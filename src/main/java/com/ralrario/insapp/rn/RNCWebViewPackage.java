/*
 * Registers the RNCWebView view manager with React Native and adds no native modules.
 */
package com.ralrario.insapp.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 注册 H5 容器组件 RNCWebView（RNCWebViewManager）。
 */
public class RNCWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call makes a new RNCWebViewManager.
        return Collections.<ViewManager>singletonList(new RNCWebViewManager());
    }
}
