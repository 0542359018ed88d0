/*
 * Log tag that NativeToolsService passes to LogUtils.getLog.
 */
package com.brivimex.nativetools;

public class Constants {
    public static final String TAG = "com.brivimex.nativetools";
}
