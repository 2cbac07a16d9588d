/*
 * Registers one native module, RNCApiModule, with React Native and no view managers. JS can reach
 * the module only when this package is in the host's package list.
 */
package com.ralrario.insapp.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * 注册原生模块 ApiModule（RNCApiModule）。
 */
public class RNCApiPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new RNCApiModule bound to the context passed in.
        return Collections.<NativeModule>singletonList(new RNCApiModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
