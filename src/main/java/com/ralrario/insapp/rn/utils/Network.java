/*
 * Holds the shared OkHttp client and main-thread handler for these utilities. downloadFile streams
 * a response body into a file. post delivers each result to a FinishListener on the main thread,
 * so callers can touch views inside the callback.
 */
package com.ralrario.insapp.rn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Network {

    /**
     * downloadFile and Image share this one client, so they use the same connection pool and
     * dispatcher.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 下载 url 到 path。结果在主线程回调：成功 code 为 0、data 为 path；失败 code 为 1、msg 为原因。
     */
    public static void downloadFile(Context context, String ua, String url, final String path,
                                    final FinishListener<String> listener) {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", ua)
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                post(listener, 1, "下载失败：" + e.getMessage(), null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A non-2xx status counts as a failure, and nothing from the body is written.
                    if (!response.isSuccessful()) {
                        post(listener, 1, "下载失败：HTTP " + response.code(), null);
                        return;
                    }
                    // Try-with-resources closes both streams even when a read or write throws, and
                    // that IOException reaches the catch below as a failure.
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(path))) {
                        // Copying in 8 KB chunks keeps memory use flat for large files.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    post(listener, 0, "", path);
                } catch (IOException e) {
                    post(listener, 1, "下载失败：" + e.getMessage(), null);
                } finally {
                    response.close();
                }
            }
        });
    }

    static <T> void post(final FinishListener<T> listener, final int code, final String msg, final T data) {
        // The arguments are captured when post is called, and the listener runs later on the main
        // looper, after the main-thread work already queued.
        MAIN_HANDLER.post(() -> listener.onFinish(code, msg, data));
    }
}
