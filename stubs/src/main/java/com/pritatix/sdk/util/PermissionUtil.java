package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): asks for a runtime
 * permission and calls the grant back once it is held. One request is pending at a time; the
 * activity's result reaches it through PritatixSDK.onRequestPermissionsResult.
 */
public class PermissionUtil {

    /**
     * Type of request: storage (WRITE_EXTERNAL_STORAGE).
     */
    private static final int TYPE_STORAGE = 1;

    /**
     * Called when the permission is held.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static int sPendingCode;
    private static PermissionGrant sPendingGrant;

    /**
     * Grants at once (grant.onPermissionGranted(requestCode)) when the permission of type is held;
     * else keeps the request pending and asks through ActivityCompat.requestPermissions. message
     * says why the permission is needed (logged). An unknown type is logged and not granted.
     */
    public static void requestPermission(Activity activity, int requestCode, String message,
                                         PermissionGrant grant, int type) {
        String permission = permissionOf(type);
        if (permission == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "unknown permission type " + type);
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "asking for " + permission + " (" + requestCode + "): " + message);
        synchronized (PermissionUtil.class) {
            sPendingCode = requestCode;
            sPendingGrant = grant;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * The activity's answer: when requestCode is the pending request's, the request ends, and it is
     * granted if every result is PERMISSION_GRANTED. Other codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGrant grant;
        synchronized (PermissionUtil.class) {
            if (sPendingGrant == null || sPendingCode != requestCode) {
                return;
            }
            grant = sPendingGrant;
            sPendingGrant = null;
        }
        if (grantResults == null || grantResults.length == 0) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "permission request " + requestCode + " got no result");
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "permission request " + requestCode + " denied");
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }

    private static String permissionOf(int type) {
        if (type == TYPE_STORAGE) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return null;
    }
}
