/*
 * Runs an Android runtime-permission request in a separate activity and reports the overall
 * outcome through a callback. The static request method stores the callback in a static field and
 * launches this activity with the permission names as an extra. onCreate asks the system for those
 * permissions. onRequestPermissionsResult reduces the answers to granted or rejected, calls the
 * stored callback and finishes.
 */
package com.brivimex.nativetools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.brivimex.ILog;
import com.brivimex.LogUtils;

public class PermissionActivity extends Activity {
    public static final String KEY_PERMISSIONS = "permissions";
    private static final int RC_REQUEST_PERMISSION = 100;
    /**
     * Shared by every request. A second request made before the first one answers replaces the
     * callback, so the first caller is never notified.
     */
    private static PermissionCallback CALLBACK;

    private ILog log = LogUtils.getLog(Constants.TAG);

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissonReject();
    }

    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        CALLBACK = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        // The new-task flag lets any Context start the activity, including one that is not itself
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(KEY_PERMISSIONS)) {
            // Without the extra, no request is made, the activity stays open and no callback
            // fires.
            return;
        }

        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(KEY_PERMISSIONS), RC_REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        log.info("onRequestPermissionsResult, requestCode:" + requestCode
                + ", result:" + ToolsUnityBridge.StringJoin(grantResults, ",")
                + ",permissions:" + ToolsUnityBridge.StringJoin(permissions, ","));

        // Only answers to the request made in onCreate, code 100, are handled.
        if (requestCode != RC_REQUEST_PERMISSION) {
            return;
        }
        // A single denied permission, or an interrupted request with no results, makes the whole
        // request count as rejected.
        boolean reject = grantResults.length == 0;
        for (int response : grantResults) {
            if (response != PackageManager.PERMISSION_GRANTED) {
                reject = true;
                break;
            }
        }
        if (!reject) {
            CALLBACK.onPermissionGranted();
        } else {
            CALLBACK.onPermissonReject();
        }
        // Finishing here closes the activity once for each handled answer, after the callback has
        // run.
        finish();
    }
}
