/*
 * Delivers a message payload from a native view to JavaScript: the constructor stores the
 * WritableMap with the view tag, and dispatch forwards both, unchanged, under the event name.
 */
package com.ralrario.insapp.rn.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TopMessageEvent extends Event {

    public static String EVENT_NAME = "topMessage";
    private WritableMap mData;

    public TopMessageEvent(int viewTag, WritableMap data) {
        super(viewTag);
        this.mData = data;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), EVENT_NAME, mData);
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        // With coalescing disabled, the key stays at a constant 0.
        return 0;
    }
}
