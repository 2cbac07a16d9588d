/*
 * Downloads an image with Network's shared OkHttp client, decodes it, scales it if limits are
 * given, and reports through Network.post on the main thread. scaleBitmap does all the resizing.
 * Center-crop fills an exact box and trims what overflows; the fit path only ever shrinks.
 */
package com.ralrario.insapp.rn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Image {

    /** 等比缩放，使整张图落在 maxWidth x maxHeight 之内 */
    public static final int SCALE_FITCENTER = 0;
    /** 等比缩放铺满 maxWidth x maxHeight，再居中裁掉多余部分 */
    public static final int SCALE_CENTERCROP = 1;

    /**
     * 下载 http(s) 图片并解码，referer 非空时带上 Referer 头。maxWidth/maxHeight 大于 0 时按 scale
     * 方式缩放。结果在主线程回调：成功 code 为 0；失败 code 为 1，bitmap 为 null。
     */
    public static void getBitmapFromUrlAsync(Context context, String url, String referer,
                                             final int maxWidth, final int maxHeight, final int scale,
                                             final FinishListener<Bitmap> listener) {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(referer)) {
            builder.header("Referer", referer);
        }
        // Both callbacks run on OkHttp's own threads, so every result goes through Network.post.
        Network.CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Network.post(listener, 1, "图片下载失败：" + e.getMessage(), null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        Network.post(listener, 1, "图片下载失败：HTTP " + response.code(), null);
                        return;
                    }
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for bytes it cannot read as an image, and that
                    // case is reported as a decode failure.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        Network.post(listener, 1, "图片解码失败", null);
                        return;
                    }
                    Network.post(listener, 0, "", scaleBitmap(bitmap, maxWidth, maxHeight, scale));
                } catch (IOException e) {
                    Network.post(listener, 1, "图片下载失败：" + e.getMessage(), null);
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // returns.
                    response.close();
                }
            }
        });
    }

    private static Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, int scale) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (maxWidth <= 0 && maxHeight <= 0) {
            return src;
        }
        if (scale == SCALE_CENTERCROP && maxWidth > 0 && maxHeight > 0) {
            float ratio = Math.max((float) maxWidth / w, (float) maxHeight / h);
            // Fitting 400x200 into 100x100 gives ratio max(0.25, 0.5) = 0.5 and a 200x100 bitmap.
            // Math.max stops rounding from leaving a side smaller than the box.
            Bitmap scaled = Bitmap.createScaledBitmap(src,
                    Math.max(maxWidth, Math.round(w * ratio)), Math.max(maxHeight, Math.round(h * ratio)), true);
            // The crop starts at ((200-100)/2, (100-100)/2) = (50, 0), which keeps the centered
            // 100x100.
            return Bitmap.createBitmap(scaled, (scaled.getWidth() - maxWidth) / 2,
                    (scaled.getHeight() - maxHeight) / 2, maxWidth, maxHeight);
        }
        // FITCENTER（或只给了一边的限制）：只缩小不放大
        float ratio = Math.min(maxWidth > 0 ? (float) maxWidth / w : 1f, maxHeight > 0 ? (float) maxHeight / h : 1f);
        // For 400x200 with a 100x100 limit, the ratio is min(0.25, 0.5) = 0.25, giving 100x50.
        // With only maxWidth 800 set, the ratio is min(2, 1) = 1, so the source is returned.
        if (ratio >= 1f) {
            return src;
        }
        // Math.max(1, ...) keeps each side at least one pixel for very thin images.
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }
}
