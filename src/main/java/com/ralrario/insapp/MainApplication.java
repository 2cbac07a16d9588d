/*
 * Application entry point that publishes itself as a static singleton and prepares a per-process
 * WebView data directory before other startup work. It then initialises crash reporting, native
 * loading, app config, networking and language. It is also its own activity lifecycle listener and
 * holds the URL regex list that React Native sets for WebView interception.
 */
package com.ralrario.insapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.soloader.SoLoader;
import com.ralrario.foundation.application.BasicApplication;
import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.language.LanguageManager;
import com.ralrario.foundation.net.core.HttpHelperNew;
import com.ralrario.insapp.rn.ReactNativeHostManager;
import com.ralrario.insapp.rn.api.WeixinApi;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks, ReactApplication {

    /**
     * Assigned in the constructor, so static callers such as cleanWebViewLockFile can use it
     * before onCreate runs.
     */
    private static MainApplication sInstance;

    // RNCWebView 不加载的 url 规则，由 RN 的 setInterceptUrlRule 设置
    private volatile List<Pattern> mInterceptUrlRegExps = new ArrayList<>();

    public MainApplication() {
        sInstance = this;
        BasicApplication.mContext = this;
    }

    public static MainApplication getApplication() {
        return sInstance;
    }

    /**
     * Compiles every rule first, then swaps the volatile reference in one write, so readers see
     * either the old or the new complete list. An invalid pattern throws during compilation and
     * leaves the previous list in place.
     */
    public void setInterceptUrlRegExps(ReadableArray rules) {
        List<Pattern> list = new ArrayList<>();
        for (int i = 0; i < rules.size(); i++) {
            list.add(Pattern.compile(rules.getString(i)));
        }
        mInterceptUrlRegExps = list;
    }

    public List<Pattern> getInterceptUrlRegExps() {
        return mInterceptUrlRegExps;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first because WebView.setDataDirectorySuffix must be called before any WebView is
        // created in the process.
        initWebViewDataDir();

        //灾难恢复日志
        initBugly(this);

        SoLoader.init(this, false);
        // AppConfig is initialised before HttpHelperNew because the HTTP layer takes its base URL
        // from AppConfig.
        AppConfig.initialize(this);
        HttpHelperNew.init(this, AppConfig.getBaseUrl(), 10);
        registerActivityLifecycleCallbacks(this);
        LanguageManager.initLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        try {
            // Sets the runtime's MAX_FINALIZE_NANOS field to Long.MAX_VALUE by reflection; each
            // failure only prints a stack trace, and startup continues.
            Class clazz = Class.forName("java.lang.Daemons");
            Field field = clazz.getDeclaredField("MAX_FINALIZE_NANOS");
            field.setAccessible(true);
            field.set(null, Long.MAX_VALUE);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return ReactNativeHostManager.getReactNativeHost(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Called for each activity separately with no counting, so the stored value reflects the last
     * start or stop event received.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        AppConfig.changeAppInBackground(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        WeixinApi.checkPayStateOnResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppConfig.changeAppInBackground(false);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 灾难恢复的初始化
     */
    public static void initBugly(Context context) {
        // 初始化Bugly实例
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Bugly
     */
    private void initBugly() {
    }

    /**
     * 用于处理僵尸进程的webview没有关闭、锁文件一直存在的情况
     */

    private void initWebViewDataDir() {
        // setDataDirectorySuffix and Application.getProcessName exist only from API 28, so older
        // versions skip the whole setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        boolean cleanResult;
        String processName = getProcessName();
        // Secondary processes get their own suffix so they do not share the main process's WebView
        // directory; the main process uses the fixed suffix main.
        if (processName != null && !processName.equals(getPackageName())) {
            // .replace(".", "_").replace("/", "_").replace("-", "_") 处理不规范的进程名，WebView只需要名称规范即可。
            String suffix = processName.contains(":") ? processName.substring(processName.indexOf(":") + 1) : processName;
            // The suffix is the part after the first colon, or the whole name if there is none.
            // Dots, slashes and hyphens become underscores: com.ralrario.insapp:push gives push,
            // and my.proc-1 gives my_proc_1.
            suffix = suffix.replace(".", "_").replace("/", "_").replace("-", "_");
            Log.d("【创建数据目录】", "suffix = " + suffix);
            cleanResult = cleanWebViewLockFile("app_webview_" + suffix);
            WebView.setDataDirectorySuffix(suffix);
        } else {
            final String suffix = "main";
            Log.d("【创建数据目录】", "suffix = " + suffix);
            cleanResult = cleanWebViewLockFile("app_webview_" + suffix);
            if (!TextUtils.isEmpty(suffix)) {
                WebView.setDataDirectorySuffix(suffix);
            }

        }
        Log.d("Dragon_pushcore", "清理结果：" + cleanResult);
        // A failed cleanup is reported to Bugly as a caught exception but does not stop startup;
        // the suffix is already set.
        if (!cleanResult) {
            try {
                CrashReport.postCatchedException(new Exception("清锁失败：旧进程锁未释放"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the lock file is absent, or when it can be locked and then deleted.
     * Returns false when another holder keeps it through every attempt or any exception occurs.
     */
    private static boolean cleanWebViewLockFile(String webViewDirName) {
        try {
            File lockFile = new File(getApplication().getDataDir(), webViewDirName + "/webview_data.lock");
            if (!lockFile.exists()) {
                return true;
            }
            // 先尝试加锁，确认旧进程已经释放后再删除
            RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw");
            // tryLock returns null while another process holds the lock; the lock and file are
            // released before deleting.
            FileLock lock = randomAccessFile.getChannel().tryLock();
            if (lock != null) {
                lock.close();
                randomAccessFile.close();
                lockFile.delete();
                return true;
            }
            randomAccessFile.close();

            // 旧进程还持锁，等待一小段时间再试
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                randomAccessFile = new RandomAccessFile(lockFile, "rw");
                lock = randomAccessFile.getChannel().tryLock();
                if (lock != null) {
                    lock.close();
                    randomAccessFile.close();
                    lockFile.delete();
                    return true;
                }
                randomAccessFile.close();
            }

            Log.d("Dragon_2671", "tryLock failed after 20 retries: " + webViewDirName);
            return false;
        } catch (Exception e) {
            Log.d("Dragon_2671", "tryLock exception: " + e.getMessage());
            return false;
        }
    }
}
