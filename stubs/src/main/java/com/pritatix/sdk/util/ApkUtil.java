package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): installed-app checks.
 */
public class ApkUtil {

    /**
     * True when the package manager knows the package (it must be visible to this app, see the
     * manifest's queries).
     */
    public static boolean hasInstallApp(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
