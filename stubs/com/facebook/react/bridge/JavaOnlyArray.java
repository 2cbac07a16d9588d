// Stand-in for React Native's JavaOnlyArray: a WritableArray held as Java values (null, Boolean, Number, String, maps, arrays).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> mBacking = new ArrayList<>();

    void add(@Nullable Object value) {
        mBacking.add(value);
    }

    @Override public int size() { return mBacking.size(); }
    @Override public boolean isNull(int index) { return mBacking.get(index) == null; }
    @Override public boolean getBoolean(int index) { return (Boolean) mBacking.get(index); }
    @Override public double getDouble(int index) { return ((Number) mBacking.get(index)).doubleValue(); }
    @Override public int getInt(int index) { return ((Number) mBacking.get(index)).intValue(); }
    @Override public @Nullable String getString(int index) { return (String) mBacking.get(index); }
    @Override public @Nullable ReadableArray getArray(int index) { return (ReadableArray) mBacking.get(index); }
    @Override public @Nullable ReadableMap getMap(int index) { return (ReadableMap) mBacking.get(index); }
    @Override public Dynamic getDynamic(int index) { return new DynamicFromObject(mBacking.get(index)); }
    @Override public ReadableType getType(int index) { return JavaOnlyMap.typeOf(mBacking.get(index)); }

    /** Plain Java copy: nested maps become HashMaps, nested arrays ArrayLists. */
    @Override
    public ArrayList<Object> toArrayList() {
        // Nested values are converted here, unlike React Native's JavaOnlyArray, whose toArrayList
        // copies only the list and keeps nested maps and arrays as they are.
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : mBacking) {
            result.add(JavaOnlyMap.toJava(value));
        }
        return result;
    }

    @Override public void pushNull() { add(null); }
    @Override public void pushBoolean(boolean value) { add(value); }
    @Override public void pushDouble(double value) { add(value); }
    /**
     * The Integer is stored as given, while React Native's JavaOnlyArray stores pushInt values as
     * Double.
     */
    @Override public void pushInt(int value) { add(value); }
    @Override public void pushString(@Nullable String value) { add(value); }
    @Override public void pushArray(@Nullable ReadableArray array) { add(array); }
    @Override public void pushMap(@Nullable ReadableMap map) { add(map); }

    @Override
    public String toString() {
        return mBacking.toString();
    }
}
