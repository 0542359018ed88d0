package com.pritatix.sdk.util;

import android.os.Build;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): device facts.
 */
public class PhoneUtil {

    /**
     * The device brand (Build.BRAND), "" when Android gives none.
     */
    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }
}
