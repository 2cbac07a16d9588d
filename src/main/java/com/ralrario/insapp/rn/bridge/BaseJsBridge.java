/*
 * Holds the registry that maps bridge paths to annotated methods on API objects, filled by
 * reflection when the bridge is built. The constructor creates the image, weixin, system, voice
 * recognition and file API objects and registers each under its prefix; subclasses add more and
 * look paths up. A subclass's invokeBridge chooses the thread and then calls invokeInnerBridge.
 * That method sets the async flag on the context before invoking, so the reply takes the right
 * channel, and it turns any exception into a code 1 reply.
 */
package com.ralrario.insapp.rn.bridge;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContext;
import com.ralrario.insapp.rn.api.FileApi;
import com.ralrario.insapp.rn.api.ImageApi;
import com.ralrario.insapp.rn.api.SystemApi;
import com.ralrario.insapp.rn.api.VoiceRecognizeApi;
import com.ralrario.insapp.rn.api.WeixinApi;
import com.ralrario.insapp.rn.main.RNHomeActivity;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseJsBridge {

    /**
     * Keyed by prefix plus "/" plus method name; a later registration with the same key replaces
     * the earlier one.
     */
    protected Map<String, InterfaceMethod> m_interface = new HashMap<String, InterfaceMethod>();

    public BaseJsBridge(ReactContext reactContext) {
        importMetaJavascript(reactContext);
    }

    protected Map<String, InterfaceMethod> getInterface() {
        return m_interface;
    }

    /**
     * The flag is set before invoking because the API method may call setReturn right away, and
     * the context must already know its channel.
     */
    protected void invokeInnerBridge(InterfaceMethod methodInfo, ApiContext bridge) {
        try {
            bridge.setIsAsync(methodInfo.m_isAsyncInterface);
            methodInfo.m_method.invoke(methodInfo.m_target, bridge);
        }catch(InvocationTargetException ee) {
            bridge.setReturn(1, ee.getCause().getMessage());
            ee.printStackTrace();
        } catch (Exception e) {
            bridge.setReturn(1, e.getMessage());
            e.printStackTrace();
        }
    }

    private void importMetaJavascript(ReactContext reactContext){
        final ImageApi imageApi = new ImageApi(reactContext);
        final SystemApi systemApi = new SystemApi(reactContext);
        final FileApi fileApi = new FileApi(reactContext);
        WeixinApi weixinApi = new WeixinApi(reactContext);
        final VoiceRecognizeApi voiceRecognizeApi = new VoiceRecognizeApi(reactContext);
        // Permission results are forwarded only when the current activity is an RNHomeActivity;
        // otherwise the image and file APIs get no grant or denial callbacks from here.
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null){
            if (activity instanceof RNHomeActivity) {
                RNHomeActivity homeActivity = (RNHomeActivity)activity;
                homeActivity.addOnPermissionsListener(new EasyPermissions.PermissionCallbacks() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        Log.d("BaseJsBridge", "onRequestPermissionsResult");
                    }

                    @Override
                    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
                        imageApi.onPermissionsGranted( requestCode, perms);
                        fileApi.onPermissionsGranted( requestCode, perms);

                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
                        imageApi.onPermissionsDenied( requestCode, perms);
                        fileApi.onPermissionsDenied( requestCode, perms);
                    }
                });
            }
        }
        importJavascriptInterface("/image", imageApi);
        importJavascriptInterface("/weixin", weixinApi);
        importJavascriptInterface("/system", systemApi);
        importJavascriptInterface("/voiceRecognize", voiceRecognizeApi);
        importJavascriptInterface("/file", fileApi);
    }

    protected void importJavascriptInterface(String prefix, Object object) {
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            boolean isPublic = false;
            boolean isAsync = false;
            Annotation[] annotations = method.getAnnotations();
            for (Annotation annotation : annotations) {
                // The loop stops at the first of the two annotations it meets; a method carrying
                // neither is skipped below.
                if (annotation.annotationType().isAssignableFrom(ApiJsInterface.class)) {
                    isPublic = true;
                    break;
                } else if (annotation.annotationType().isAssignableFrom(ApiJsAsyncInterface.class)) {
                    isAsync = true;
                    break;
                }
            }

            if (!isPublic && !isAsync) {
                continue;
            }

            Class<?>[] types = method.getParameterTypes();
            // The single parameter must accept an ApiContext, meaning it is ApiContext or a
            // supertype such as Object; a method declaring a concrete subclass is not registered.
            if (types.length == 1 && types[0].isAssignableFrom(ApiContext.class)) {
                // For example, a qualifying method named save under prefix "/file" becomes
                // "/file/save".
                String url = prefix + "/" + method.getName();
                m_interface.put(url, new InterfaceMethod(object, method, isAsync));
            }
        }
    }

    protected abstract void invokeBridge(InterfaceMethod methodInfo, ApiContext bridge);
}
