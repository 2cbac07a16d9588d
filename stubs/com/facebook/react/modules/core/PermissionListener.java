// Stand-in for React Native's PermissionListener: gets a permission result; true when it is done with requests.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
