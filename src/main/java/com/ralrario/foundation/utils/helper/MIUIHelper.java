/*
 * Sets or clears the MIUI dark status-bar text flag by reflecting on the vendor LayoutParams class
 * and the window's setExtraFlags method.
 */
package com.ralrario.foundation.utils.helper;

import android.app.Activity;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MIUIHelper implements IHelper {

    @Override
    public boolean setStatusBarLightMode(Activity activity, boolean dark) {
        // Starts true and is turned false only when the window is null or a reflective step
        // throws.
        boolean result = true;
        Window window = activity.getWindow();

        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Dark writes the flag bit under its own
                // mask; light writes 0 under the same mask, so only that bit is cleared.
                if (dark) {
                    setExtraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    setExtraFlagsMethod.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                Log.e("koma","setStatusBarLightMode: true");
            }catch (Exception e){
                result = false;
                Log.e("koma","setStatusBarLightMode: false ----"+e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            result = false;
        }

        return result;
    }

}
