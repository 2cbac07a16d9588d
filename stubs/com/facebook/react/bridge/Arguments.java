// Stand-in for React Native's Arguments: makes bridge maps and arrays, and converts Bundles and Java maps to them.
package com.facebook.react.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.Map;

public class Arguments {
    /**
     * Gives a JavaOnlyMap, where React Native gives a WritableNativeMap backed by native code;
     * createArray likewise gives a JavaOnlyArray instead of a WritableNativeArray.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        JavaOnlyMap map = new JavaOnlyMap();
        for (String key : bundle.keySet()) {
            map.put(key, toBridgeValue(bundle.get(key)));
        }
        return map;
    }

    public static WritableMap makeNativeMap(@Nullable Map<String, Object> objects) {
        JavaOnlyMap map = new JavaOnlyMap();
        if (objects != null) {
            for (Map.Entry<String, Object> entry : objects.entrySet()) {
                map.put(entry.getKey(), toBridgeValue(entry.getValue()));
            }
        }
        return map;
    }

    // Bundles and maps become maps; lists and Java arrays become arrays; scalars stay as they are.
    @SuppressWarnings("unchecked")
    private static Object toBridgeValue(@Nullable Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        }
        if (value instanceof Bundle) return fromBundle((Bundle) value);
        if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
        JavaOnlyArray array = new JavaOnlyArray();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) array.add(toBridgeValue(item));
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) array.add(toBridgeValue(Array.get(value, i)));
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
        return array;
    }
}
