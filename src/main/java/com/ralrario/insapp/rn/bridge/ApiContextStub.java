/*
 * Adapts a bridge reply to a FinishListener by splitting the assembled map back into code, msg and
 * data for onFinish.
 */
package com.ralrario.insapp.rn.bridge;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.rn.utils.FinishListener;

public class ApiContextStub extends ApiContext{
    private FinishListener<Dynamic> m_callback;

    public ApiContextStub(ReadableMap argv, FinishListener<Dynamic> callback) {
        super(argv);
        m_callback = callback;
    }

    public void setReturn(WritableMap returnValue) {
        try {
            // Exceptions from reading the map or from the listener are printed and swallowed.
            m_callback.onFinish(returnValue.getInt("code"), returnValue.getString("msg"), returnValue.getDynamic("data"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
