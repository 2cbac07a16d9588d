/*
 * Exposes device utilities to JavaScript: device info, the SMS composer, the plain-text clipboard
 * and screen orientation. Each method reads its parameters from the ApiContext and answers through
 * setReturn, using code 0 for success. Failures are either returned as code 1 or 10001, or thrown
 * out of the methods, which are declared to throw Exception.
 */
package com.ralrario.insapp.rn.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.rn.bridge.ApiContext;
import com.ralrario.insapp.rn.bridge.ApiJsInterface;
import com.ralrario.foundation.utils.SystemInfo;

public class SystemApi {
    private ReactContext m_context;

    public SystemApi(ReactContext context) {
        m_context = context;
    }

    @ApiJsInterface
    public void setEnv(final ApiContext context) throws Exception {
        // The call is always refused with code 10001, and no parameters are read.
        context.setReturn(10001, "当前环境不支持切换");
    }

    @ApiJsInterface
    public void getSystemInfo(final ApiContext context) throws Exception {
        WritableMap info = Arguments.createMap();
        try {
            info.putString("brand", Build.BRAND);
            info.putString("model", Build.MODEL);
            String ip = SystemInfo.INSTANCE.getIPAddress(m_context);
            // An absent or empty IP is reported as an empty string, so the key is still present in
            // the reply.
            info.putString("ip", (null==ip || ip.isEmpty())?"":ip );
            info.putString("deviceid", SystemInfo.INSTANCE.getMachineImei(m_context));
            context.setReturn(0, "", info);
        } catch (Exception e) {
            // Any failure while collecting the info, such as from the IMEI lookup, answers 10001
            // with the exception message, and the partly filled map is discarded.
            context.setReturn(10001, e.getMessage());
        }
    }

    @ApiJsInterface
    public void sendSms(final ApiContext context) throws Exception {
        // The recipient is not checked; it is appended to "smsto:" exactly as given.
        String to = context.getStringParameter("to");
     
        String text = context.getStringParameter("text");
        // An empty body is rejected by throwing, so no reply is set here and the exception goes to
        // whatever invoked the method.
        if (text.equals("")) {
            throw new Exception("发送短信的内容为空");
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", text);
        // This only opens a messaging composer. Reply code 0 means the composer was launched, not
        // that a message was sent.
        m_context.getCurrentActivity().startActivity(intent);
        context.setReturn(0, "");
    }

    @ApiJsInterface
    public void setClipboard(final ApiContext context) throws Exception {
        ClipboardManager cm = (ClipboardManager) m_context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String type = context.getStringParameter("type");
        // Only "text" is accepted. Any other type throws before a reply is set.
        if (type.equals("text"))
            cm.setPrimaryClip(ClipData.newPlainText("text", context.getStringParameter("data")));
        else
            throw new Exception("不合法的type" + type);
        context.setReturn(0, "");
    }

    @ApiJsInterface
    public void getClipboard(final ApiContext context) throws Exception {
        ClipboardManager cm = (ClipboardManager) m_context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);

        ClipData.Item item = null;
        if (cm.hasPrimaryClip()) {
            ClipData clip = cm.getPrimaryClip();
            // Only the first item of the primary clip is read.
            if (clip.getItemCount() >= 1) {
                item = clip.getItemAt(0);
            }
        }
        // An empty clipboard and a non-text first item both answer code 0 with no data, so the
        // caller cannot tell them apart.
        if (item == null) {
            context.setReturn(0, "");
        } else if (item.getText() != null) {
            WritableMap info = Arguments.createMap();
            info.putString("type", "text");
            info.putString("data", item.getText().toString());
            context.setReturn(0, "", info);
        } else {
            context.setReturn(0, "");
        }
    }

/**
 * 旋转横竖屏："requestedOrientation": "0" 横屏, "1" 竖屏, "2" 反向横屏, "3" 反向竖屏, "-1" 不定向
     */
    @ApiJsInterface
    public void setRequestedOrientation(final ApiContext context) throws Exception {
        String requestedOrientation = context.getStringParameter("requestedOrientation");
        //-999999 表示参数无法识别
        int orientation = disposeActivityInfo(requestedOrientation, -999999);
        // The string is mapped before this check, but the missing-activity check takes precedence
        // over an unrecognised value. So when both fail, the reply is the context error.
        Activity activity = m_context.getCurrentActivity();
        if (activity == null){
            context.setReturn(1,"页面上下文异常，无法执行");
            return;
        }
        // -999999 lies outside the range of ActivityInfo orientation constants, so it cannot be
        // mistaken for a real orientation.
        if (orientation == -999999) {
            context.setReturn(1,"旋转横竖屏参数异常，无法执行：" + requestedOrientation);
            return;
        }
        activity.setRequestedOrientation(orientation);
        context.setReturn(0, "");
    }

    /**
     * 解析类型
     *
     * @return value
     */
    private int disposeActivityInfo(String orientation,int defaultValue) {
        // The accepted strings map to ActivityInfo constants; for example, "2" becomes
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE. Any other string, including " 1" or "landscape",
        // returns defaultValue unchanged. A null string makes the switch throw a
        // NullPointerException.
        switch (orientation) {
            case "0":
                defaultValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "1":
                defaultValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "2":
                defaultValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case "3":
                defaultValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case "-1":
                defaultValue = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
            default:
                break;
        }
        return defaultValue;
    }


}
