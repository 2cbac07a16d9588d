// Stand-in for react-native-update's UpdateContext: a downloaded (hot-update) bundle lives at
// <filesDir>/_update/index.bundle; getBundleUrl gives its path when it exists, else null (the assets bundle is used).
package cn.reactnative.modules.update;

import android.content.Context;

import java.io.File;

public class UpdateContext {
    public static String getBundleUrl(Context context) {
        File bundle = new File(context.getFilesDir(), "_update/index.bundle");
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }
}
