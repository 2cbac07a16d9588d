// Stand-in for React Native's EventDispatcher: sends each event to the RCTEventEmitter JS module on the
// main thread, one by one (no frame batching or coalescing here).
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UiThreadUtil;

public class EventDispatcher {
    private final ReactApplicationContext mReactContext;

    public EventDispatcher(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    public void dispatchEvent(final Event event) {
        UiThreadUtil.runOnUiThread(() -> event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class)));
    }
}
