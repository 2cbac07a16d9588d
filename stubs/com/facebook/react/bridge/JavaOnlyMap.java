// Stand-in for React Native's JavaOnlyMap: a WritableMap held as Java values (null, Boolean, Number, String, maps, arrays).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> mBacking = new LinkedHashMap<>();

    // Like the native map, reading a key that was never put throws.
    private Object get(String name) {
        // The exception here is NoSuchElementException, while React Native's native map throws its
        // own NoSuchKeyException, so code that catches that type does not catch this one.
        if (!mBacking.containsKey(name)) {
            throw new NoSuchElementException("No such key: " + name);
        }
        return mBacking.get(name);
    }

    void put(String key, @Nullable Object value) {
        mBacking.put(key, value);
    }

    @Override public boolean hasKey(String name) { return mBacking.containsKey(name); }
    @Override public boolean isNull(String name) { return get(name) == null; }
    @Override public boolean getBoolean(String name) { return (Boolean) get(name); }
    @Override public double getDouble(String name) { return ((Number) get(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) get(name)).intValue(); }
    @Override public @Nullable String getString(String name) { return (String) get(name); }
    @Override public @Nullable ReadableArray getArray(String name) { return (ReadableArray) get(name); }
    @Override public @Nullable ReadableMap getMap(String name) { return (ReadableMap) get(name); }
    @Override public Dynamic getDynamic(String name) { return new DynamicFromObject(get(name)); }
    @Override public ReadableType getType(String name) { return typeOf(get(name)); }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mBacking.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    /** Plain Java copy: nested maps become HashMaps, nested arrays ArrayLists. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : mBacking.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @Override public void putNull(String key) { put(key, null); }
    @Override public void putBoolean(String key, boolean value) { put(key, value); }
    @Override public void putDouble(String key, double value) { put(key, value); }
    @Override public void putInt(String key, int value) { put(key, value); }
    @Override public void putString(String key, @Nullable String value) { put(key, value); }
    @Override public void putArray(String key, @Nullable ReadableArray value) { put(key, value); }
    @Override public void putMap(String key, @Nullable ReadableMap value) { put(key, value); }

    @Override
    public String toString() {
        return mBacking.toString();
    }

    static ReadableType typeOf(@Nullable Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("Not a bridge value: " + value.getClass());
    }

    static Object toJava(@Nullable Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }
}
