// Stand-in for React Native's DynamicFromObject: a Dynamic over one bridge value; a wrong type fails with ClassCastException.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class DynamicFromObject implements Dynamic {
    private final @Nullable Object mObject;

    public DynamicFromObject(@Nullable Object object) {
        mObject = object;
    }

    @Override public boolean isNull() { return mObject == null; }
    @Override public boolean asBoolean() { return (Boolean) mObject; }
    /**
     * Any Number is accepted here, unlike React Native's DynamicFromObject, whose asDouble and
     * asInt cast to Double and so throw on an Integer.
     */
    @Override public double asDouble() { return ((Number) mObject).doubleValue(); }
    @Override public int asInt() { return ((Number) mObject).intValue(); }
    @Override public String asString() { return (String) mObject; }
    @Override public ReadableArray asArray() { return (ReadableArray) mObject; }
    @Override public ReadableMap asMap() { return (ReadableMap) mObject; }
    @Override public ReadableType getType() { return JavaOnlyMap.typeOf(mObject); }
}
