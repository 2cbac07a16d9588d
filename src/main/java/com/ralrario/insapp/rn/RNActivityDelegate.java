/*
 * Runs a React Native screen through an RNDelegate in place of the base class's own delegate.
 * onCreate builds mReactDelegate, and the lifecycle, key, back and activity-result callbacks
 * forward to it. Permission results are not handed on at once. They are wrapped in a callback that
 * onResume runs, so the listener stored by requestPermissions sees results only after the host has
 * resumed.
 */
package com.ralrario.insapp.rn;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.PermissionListener;

public class RNActivityDelegate extends ReactActivityDelegate {

    @Nullable
    private final String mMainComponentName;

    /**
     * Assigned only in onCreate, so the methods that use it hit null if they are called before
     * onCreate.
     */
    private RNDelegate mReactDelegate;

    @Nullable
    private PermissionListener mPermissionListener;

    @Nullable
    private Callback mPermissionsCallback;

    public RNActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
        mMainComponentName = mainComponentName;
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return mReactDelegate.getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String mainComponentName = getMainComponentName();
        // The anonymous subclass routes root-view creation back to this delegate's createRootView,
        // so overrides of that method still take effect.
        mReactDelegate =
                new RNDelegate(
                        getPlainActivity(),
                        getReactNativeHost(),
                        mainComponentName,
                        getLaunchOptions()) {
                    @Override
                    protected ReactRootView createRootView() {
                        return RNActivityDelegate.this.createRootView();
                    }
                };
        // With a null component name nothing is loaded here, and loadApp must be called later to
        // show a screen.
        if (mMainComponentName != null) {
            loadApp(mainComponentName);
        }
    }

    @Override
    protected void loadApp(String appKey) {
        mReactDelegate.loadApp(appKey);
        // The root view built by loadApp becomes the activity's whole content view.
        getPlainActivity().setContentView(mReactDelegate.getReactRootView());
    }

    @Override
    protected void onPause() {
        mReactDelegate.onHostPause();
    }

    @Override
    protected void onResume() {
        mReactDelegate.onHostResume();

        // The pending permission callback runs once per result and is then cleared.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        mReactDelegate.onHostDestroy();
        // Detaches the preloaded root view kept under this component name so it is not held by
        // RNRootViewPreLoader after destroy.
        RNRootViewPreLoader.detachView(mMainComponentName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mReactDelegate.onActivityResult(requestCode, resultCode, data, true);
    }




    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mReactDelegate.shouldShowDevMenuOrReload(keyCode, event);
    }

    @Override
    public boolean onBackPressed() {
        return mReactDelegate.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Only one listener is kept, so a new request replaces the listener of any earlier request
        // still waiting.
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // Replaces any callback not yet run. The listener is cleared only when it returns true, so
        // a listener returning false stays to receive later results.
        mPermissionsCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (mPermissionListener != null &&
                                mPermissionListener.onRequestPermissionsResult(
                                        requestCode,
                                        permissions,
                                        grantResults)) {
                            mPermissionListener = null;
                        }
                    }
                };
    }

}
