// Stand-in for React Native's UIManagerModule: the native module "UIManager"; here only its event dispatcher.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final EventDispatcher mEventDispatcher;

    /**
     * Unlike React Native's constructor, which also takes the view managers, this stub takes only
     * the context and keeps no view registry.
     */
    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mEventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }
}
