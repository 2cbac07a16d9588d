/*
 * Switches the status bar to dark icons. It tries MIUIHelper, then FlymeHelper, and falls back to
 * the AndroidX insets controller only when neither returns true.
 */
package com.ralrario.foundation.utils.helper;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 状态栏浅色模式（深色图标文字）：先试 MIUI，再试 Flyme，都不是时用系统的浅色状态栏
 */
public class Helper {

    public static void statusBarLightMode(Activity activity) {
        if (new MIUIHelper().setStatusBarLightMode(activity, true)) {
            return;
        }
        if (new FlymeHelper().setStatusBarLightMode(activity, true)) {
            return;
        }
        Window window = activity.getWindow();
        // WindowInsetsControllerCompat picks the mechanism that suits the running API level.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
    }
}
