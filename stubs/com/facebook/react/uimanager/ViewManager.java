// Stand-in for React Native's ViewManager: makes the native view behind a JS component and sets its props.
// There is no UIManager hierarchy here: createView gives each view its react tag (view id) itself, and
// updateProperties(view, props) calls the @ReactProp setter named by each prop (a null value takes the default).
package com.facebook.react.uimanager;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ViewManager<T extends View, C> {
    // Tags of JS-created views are even numbers from 2, as root views take the tags 1, 11, 21, ...
    private static final AtomicInteger sNextTag = new AtomicInteger(2);

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(sNextTag.getAndAdd(2));
        addEventEmitters(reactContext, view);
        return view;
    }

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void updateProperties(T viewToUpdate, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String name = keys.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(name)) {
                    continue;
                }
                try {
                    method.invoke(this, viewToUpdate, propValue(method.getParameterTypes()[1], prop, props, name));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Error while updating property '" + name + "' of " + getName(), e);
                }
            }
        }
    }

    private static @Nullable Object propValue(Class<?> type, ReactProp prop, ReadableMap props, String name) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) return isNull ? prop.defaultBoolean() : props.getBoolean(name);
        if (type == int.class) return isNull ? prop.defaultInt() : props.getInt(name);
        if (type == float.class) return isNull ? prop.defaultFloat() : (float) props.getDouble(name);
        if (type == double.class) return isNull ? prop.defaultDouble() : props.getDouble(name);
        if (type == Dynamic.class) return props.getDynamic(name);
        if (isNull) return null;
        if (type == Boolean.class) return props.getBoolean(name);
        if (type == Integer.class) return props.getInt(name);
        if (type == Double.class) return props.getDouble(name);
        if (type == ReadableMap.class) return props.getMap(name);
        if (type == ReadableArray.class) return props.getArray(name);
        return props.getString(name);
    }
}
