/*
 * Sends one file to a fixed external share activity with ACTION_SEND, and logs instead of crashing
 * when that app is not installed.
 */
package com.ralrario.insapp.rn.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ralrario.foundation.utils.SystemInfo;

import java.io.File;

public class ShareUtil {

    /**
     * 通过微信的分享界面把文件发给好友。文件经 FileProvider 以 content uri 授权给微信读取。
     */
    public static void shareWechatFriend(Activity activity, File file) {
        Uri uri = SystemInfo.INSTANCE.parseUri(activity, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Naming the exact component skips the system chooser, so only that app can receive the
        // intent.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 未安装微信
            Log.e("ShareUtil", "shareWechatFriend: " + e.getMessage());
        }
    }
}
