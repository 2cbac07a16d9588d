/*
 * Common contract for vendor-specific status-bar light mode helpers; each reports whether it
 * applied.
 */
package com.ralrario.foundation.utils.helper;

import android.app.Activity;

public interface IHelper {

    /**
     * 设置浅色状态栏
     */
    boolean setStatusBarLightMode(Activity activity, boolean dark);

}
