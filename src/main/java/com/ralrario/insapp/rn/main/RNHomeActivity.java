/*
 * Hosts the React Native root component and relays Android permission results. onCreate styles the
 * status bar, then either takes a context already prepared by the preloader or registers a
 * listener that stores the context later; onDestroy removes that listener and clears the
 * permission listeners. Each permission result goes first to PmManager's singleton and then to
 * every registered listener as a single granted or denied call.
 */
package com.ralrario.insapp.rn.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldara.support.permission.PmManager;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.ralrario.foundation.utils.StatusBarUtil;
import com.ralrario.foundation.utils.helper.Helper;
import com.ralrario.insapp.rn.RNActivityDelegate;
import com.ralrario.insapp.rn.RNCWebViewManager;
import com.ralrario.insapp.rn.RNRootViewPreLoader;
import com.ralrario.insapp.rn.utils.CookieUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class RNHomeActivity extends ReactActivity implements DefaultHardwareBackBtnHandler, EasyPermissions.PermissionCallbacks {
    private final static String TAG = "RNHomeActivity";

    public RNCWebViewManager simpleViewManager;
    /**
     * Set by onReactContextLoadInitialized, either directly from initRN or later from the instance
     * event listener; null until then.
     */
    private ReactContext mReactContext;
    /**
     * Guards getResources so the configuration reset runs once per activity instance.
     */
    boolean mHasResetResource = false;
    /**
     * Filled through addOnPermissionsListener; each entry receives every permission result in
     * insertion order, and the list is cleared in onDestroy.
     */
    private List<EasyPermissions.PermissionCallbacks> mPermissionCallbacks
            = new ArrayList<EasyPermissions.PermissionCallbacks>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initRN();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //切换到其他界面，给webview同步Cookie，内存和磁盘数据。
        CookieUtil.sync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionCallbacks.clear();
        // The listener exists only when initRN found no preloaded context; removing it stops the
        // instance manager from calling back into this destroyed activity.
        if (mContextListener != null) {
            getReactInstanceManager().removeReactInstanceEventListener(mContextListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult --------" + requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 权限申请回调
        Log.d(RNHomeActivity.class.getSimpleName(), "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PmManager.Companion.single().permissionsResult(requestCode, permissions, grantResults);
        // The size is read once before the loop, so a listener added during a callback is not
        // notified of this result.
        int size = mPermissionCallbacks.size();
        // All requested permissions are reported to listeners as granted only when every result
        // is granted, otherwise as denied. An empty result array counts as denied.
        boolean allGranted = grantResults.length > 0;
        // Example: results {GRANTED, DENIED} turn allGranted false at the second entry, so every
        // listener gets onPermissionsDenied with both permissions.
        for (int result : grantResults) {
            allGranted = allGranted && result == PackageManager.PERMISSION_GRANTED;
        }
        for (int i = 0; i < size; ++i) {
            if (allGranted) {
                mPermissionCallbacks.get(i).onPermissionsGranted(requestCode, Arrays.asList(permissions));
            } else {
                mPermissionCallbacks.get(i).onPermissionsDenied(requestCode, Arrays.asList(permissions));
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(RNHomeActivity.class.getSimpleName(), "onPermissionsGranted");
        int size = mPermissionCallbacks.size();
        for (int i = 0; i < size; ++i) {
            mPermissionCallbacks.get(i).onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(RNHomeActivity.class.getSimpleName(), "onPermissionsDenied");
        int size = mPermissionCallbacks.size();
        for (int i = 0; i < size; ++i) {
            mPermissionCallbacks.get(i).onPermissionsDenied(requestCode, perms);
        }
    }


    @Override
    protected String getMainComponentName() {
        return "MucInsAI";
    }


    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new RNActivityDelegate(this, getMainComponentName());
    }

    @Override
    public Resources getResources() {
        // On the first call the shared Resources are reset to a default Configuration, so for
        // example the default font scale of 1 replaces the user's font-size setting; later calls
        // return the resources as they are.
        Resources res = super.getResources();
        if (!mHasResetResource) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
            mHasResetResource = true;
        }
        return res;
    }

    /* *********************** android8.0 下不调用屏幕方向设置 *************************/
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Only API 26 exactly is skipped; API 27 and every other level reach the framework call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            Log.i(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private void initWindow() {
        Helper.statusBarLightMode(this);
        StatusBarUtil.setColorNoTranslucent(this, Color.WHITE);
    }

    /**
     * Non-null only when initRN had to wait for the context; onDestroy checks it before removal.
     */
    private ReactInstanceManager.ReactInstanceEventListener mContextListener;

    private void initRN() {
        // A context prepared earlier by the preloader is used at once; otherwise the lambda stores
        // the context when the instance manager reports it initialized.
        ReactContext context = RNRootViewPreLoader.getReactContext();
        if (context != null) {
            onReactContextLoadInitialized(context);
        } else {
            mContextListener = reactContext -> onReactContextLoadInitialized(reactContext);
            getReactInstanceManager().addReactInstanceEventListener(mContextListener);
        }
    }

    // 需要透传权限回调事件
    public void addOnPermissionsListener(EasyPermissions.PermissionCallbacks listener) {
        // Duplicates are not filtered, so adding one listener twice makes it receive each result
        // twice; there is no matching remove, only the clear in onDestroy.
        this.mPermissionCallbacks.add(listener);
    }

    private void onReactContextLoadInitialized(ReactContext reactContext) {
        this.mReactContext = reactContext;
    }
}
