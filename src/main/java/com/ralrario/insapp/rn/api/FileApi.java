/*
 * Downloads a file named by a URL into app-specific external storage and shares it to a WeChat
 * friend, answering the JavaScript caller through its ApiContext. shareFile first checks the
 * external storage permission. When that permission is missing, the request is parked in
 * m_lastShareContext and request code 10009 is sent. The permission callbacks then either replay
 * shareFile with that context or answer it with code 1. The activity listener registered in the
 * constructor forwards results to an onActivityResult that does nothing.
 */
package com.ralrario.insapp.rn.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.meldara.support.permission.PmManager;
import com.meldara.support.permission.common.PermissionData;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.insapp.rn.bridge.ApiContext;
import com.ralrario.insapp.rn.bridge.ApiJsInterface;
import com.ralrario.insapp.rn.utils.Network;
import com.ralrario.insapp.rn.utils.ShareUtil;

import java.io.File;
import java.util.List;

public class FileApi {
    private ReactContext m_context;

    public FileApi(ReactContext context){
        m_context = context;
        m_context.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode,
                                         int resultCode, Intent data) {
                FileApi.this.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 10009 is handled. The stored context is replayed through the full
        // shareFile path, so the permission is checked again before any download starts.
        if (requestCode == SHARE_FILE_CODE) {
            if (m_lastShareContext != null) {
                shareFile(m_lastShareContext);
            }
        }
    }


    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
        // The denied request is answered with code 1, and the slot is cleared so a later grant for
        // 10009 has nothing to replay.
        if (requestCode == SHARE_FILE_CODE) {
            if (m_lastShareContext != null) {
                Toast.makeText(m_context.getApplicationContext(), "分享文件需要读取存储权限", Toast.LENGTH_SHORT).show();
                m_lastShareContext.setReturn(1, "分享文件需要读取存储权限");
                m_lastShareContext = null;
            }
        }
    }

    private ApiContext m_lastShareContext;
    private static final int SHARE_FILE_CODE = 10009;

    @ApiJsInterface
    public void shareFile(ApiContext context) {
        if(!PmManager.Companion.single().hasPermissions(m_context.getCurrentActivity(), new PermissionData[]{PermissionData.EXTERNAL})) {
            // kept so the share can resume once the permission result arrives
            m_lastShareContext = context;
            PmManager.Companion.single().permissionApply(m_context.getCurrentActivity(), "上传图片需要存储权限", SHARE_FILE_CODE, new PermissionData[]{PermissionData.EXTERNAL});
            return;
        }
        try {
            // If url were null, equals would throw, and the catch below would answer code 1 with
            // the generic error text.
            String url = context.getStringParameter("url");
            if (!url.equals("")) {
                m_lastShareContext = context;
                String name = url.substring(url.lastIndexOf("/") + 1).split("\\?")[0];
                File file = getDownloadFile(name);
                String path = file.getAbsolutePath();

                String ua = UserAgent.getUserAgent(m_context);

                Log.e("Dragon", "相关内容\n name = "  + name + " \n url = " + url + " \n absolutePath = " + path);
                // On code 0 the callback starts the share and then replies 0. On any other code it
                // replies 1 and deletes the target file.
                Network.downloadFile(m_context, ua, url, path, (code, msg, data) -> {
                    WritableMap info = Arguments.createMap();
                    Log.e("Dragon", "文件下载完毕 = " + path);
                    if (code == 0) {
                        ShareUtil.shareWechatFriend(m_context.getCurrentActivity(), file);
                        context.setReturn(0, "", info);
                    } else {
                        context.setReturn(1, "", info);
                        file.delete();
                    }
                });
            } else {
                context.setReturn(1, "缺少目标地址");
            }
        } catch (Exception exception) {
            context.setReturn(1,"异常报错");
            Log.e("Dragon","异常报错 = "+ exception.getMessage());
        } finally {
            // This runs on every path out of the try, so the parked context is cleared as soon as
            // the download has been started or the call answered, regardless of when the download
            // callback runs.
            m_lastShareContext = null;
        }
    }

    private File getDownloadFile(String fileName) {
        // Passing null selects the root of the app's external files directory, so downloads with
        // the same name overwrite each other.
        return new File(m_context.getExternalFilesDir(null), fileName);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
