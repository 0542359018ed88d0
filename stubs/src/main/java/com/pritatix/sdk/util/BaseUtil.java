package com.pritatix.sdk.util;

import android.util.Log;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK's log helpers.
 */
public class BaseUtil {

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
