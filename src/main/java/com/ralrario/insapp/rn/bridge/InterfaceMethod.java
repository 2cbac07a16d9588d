/*
 * Registry entry pairing the object to invoke on, the reflected method, and whether replies take
 * the asynchronous channel.
 */
package com.ralrario.insapp.rn.bridge;

import java.lang.reflect.Method;

public class InterfaceMethod
{
    public InterfaceMethod(Object target, Method method, boolean isAsync) {
        m_target = target;
        m_method = method;
        m_isAsyncInterface = isAsync;
    }

    public Object m_target;
    public Method m_method;
    public boolean m_isAsyncInterface;
}
