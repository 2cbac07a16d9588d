/*
 * Reports a received title to JavaScript: the constructor binds the WritableMap payload to the
 * view's tag, and dispatch forwards the tag, event name and payload to the emitter.
 */
package com.ralrario.insapp.rn.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class TopReceivedTitleEvent extends Event {

    /**
     * Both getEventName and dispatch read this same field for the event name.
     */
    public static String EVENT_NAME = "topReceivedTitle";

    private WritableMap mEventData;

    public TopReceivedTitleEvent(int viewTag, WritableMap eventData) {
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
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }
}
