/*
 * Packages a WritableMap payload for delivery to JavaScript: the constructor binds it to the
 * emitting view's tag, and dispatch passes the tag, event name and payload to the emitter.
 */
package com.ralrario.insapp.rn.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TopBackToEndEvent extends Event {

    public static String EVENT_NAME = "topBackToEnd";

    private WritableMap mEventData;

    public TopBackToEndEvent(int viewTag, WritableMap eventData) {
        super(viewTag);
        mEventData = eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), EVENT_NAME, mEventData);
    }

    @Override
    public boolean canCoalesce() {
        // Returning false keeps every queued instance, so no event is merged away.
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }
}
