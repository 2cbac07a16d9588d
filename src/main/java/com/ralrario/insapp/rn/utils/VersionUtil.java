/*
 * Returns true on Android 10 (API 29) and later, the cutoff used here for the scoped-storage
 * choice.
 */
package com.ralrario.insapp.rn.utils;

import android.os.Build;

public class VersionUtil {

    /**
     * Android 10 (Q) 起为分区存储，文件只能写到应用私有目录（或经 MediaStore）。
     */
    public static boolean isPrivateDirectory() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
