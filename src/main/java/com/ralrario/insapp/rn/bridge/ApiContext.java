/*
 * Wraps the argument map of one bridge call: API methods read parameters from it and answer
 * through the setReturn overloads. Each overload packs code, msg and data into one map and hands
 * it to the subclass's single-map setReturn for delivery. The parameter getters treat a scalar as
 * a one-element list and an array as its elements, and fall back to an empty list on any
 * exception. The bridge sets the async flag before the API method runs, so subclasses can pick a
 * reply channel when setReturn is called.
 */
package com.ralrario.insapp.rn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

public abstract class ApiContext {
    private final ReadableMap m_argv;

    /**
     * Package-private so the bridge can set it and subclasses can read it at reply time; it stays
     * false until setIsAsync is called.
     */
    boolean m_isAsyncInterface;

    public ApiContext(ReadableMap argv){
        m_argv = argv;
    }

    public void setIsAsync(boolean isAsync){
        m_isAsyncInterface = isAsync;
    }

    /**
     * Returns a fresh list: for an array value, its non-null elements in order; otherwise the
     * value itself as the only entry. Any exception, including one from the lookup, yields an
     * empty list.
     */
    public List<Dynamic> getParameters(String name) {
        try {
            List<Dynamic> params = new ArrayList<Dynamic>();
            Dynamic dynamic = m_argv.getDynamic(name);
            if(dynamic.getType() == ReadableType.Array) {
                ReadableArray array = dynamic.asArray();
                for (int index = 0; index  != array.size(); ++index) {
                    Dynamic v = array.getDynamic(index);
                    if (v != null) {
                        params.add(v);
                    }
                }
            } else {
                params.add(dynamic);
            }
            return params;
        } catch(Exception e){
            return new ArrayList<Dynamic>();
        }
    }

    /**
     * Same shape as getParameters, but each element is read as a string; if reading any element
     * throws, the whole result is an empty list, not a partial one.
     */
    public List<String> getStringParameters(String name) {
        try {
            List<String> params = new ArrayList<String>();
            Dynamic dynamic = m_argv.getDynamic(name);
            if(dynamic.getType() == ReadableType.Array) {
                ReadableArray array = dynamic.asArray();
                for (int index = 0; index  != array.size(); ++index) {
                    String v = array.getDynamic(index).asString();
                    if (v != null) {
                        params.add(v);
                    }
                }
            } else {
                params.add(dynamic.asString());
            }
            return params;
        } catch(Exception e){
            return new ArrayList<String>();
        }
    }

    /**
     * Returns null instead of an empty list when the parameter yields nothing.
     */
    public Dynamic getParameter(String name) {
        List<Dynamic> params = this.getParameters(name);
        if (params == null || params.size() == 0) {
            return null;
        }
        return params.get(0);
    }

    /**
     * Returns "" when nothing is found, which callers test for; for example, api = ["/a","/b"]
     * gives "/a".
     */
    public String getStringParameter(String name) {
        List<String> params= this.getStringParameters(name);
        if (params == null || params.size() == 0) {
            return "";
        }
        return params.get(0);
    }

    /**
     * Error-style reply with an explicit null data; a null msg is sent as an empty string, as in
     * every overload below.
     */
    public void setReturn(int code, String msg) {

        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putNull("data");
        this.setReturn(returnValue);
    }

    public void setReturn(int code, String msg, Boolean data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putBoolean("data", data);
        this.setReturn(returnValue);
    }

    /**
     * An int argument boxes to Integer and lands here, so 5 is sent as the integer 5, while a Long
     * or Double picks the Number overload.
     */
    public void setReturn(int code, String msg, Integer data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putInt("data", data);
        this.setReturn(returnValue);
    }

    public void setReturn(int code, String msg, Number data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        // Number data is always sent as a double, so a Long 3 arrives as 3.0.
        returnValue.putDouble("data", data.doubleValue());
        this.setReturn(returnValue);
    }

    public void setReturn(int code, String msg, String data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putString("data", data);
        this.setReturn(returnValue);
    }

    public void setReturn(int code, String msg, WritableMap data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putMap("data", data);
        this.setReturn(returnValue);
    }

    public void setReturn(int code, String msg, WritableArray data) {
        if (msg == null) {
            msg = "";
        }
        WritableMap returnValue = Arguments.createMap();
        returnValue.putInt("code", code);
        returnValue.putString("msg", msg);
        returnValue.putArray("data", data);
        this.setReturn(returnValue);
    }

    /**
     * Delivery hook; each subclass decides where the finished code, msg and data map goes.
     */
    protected abstract void setReturn(WritableMap returnValue);
}
