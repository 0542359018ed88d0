package com.pritatix.sdk.util;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK's shared constants.
 */
public class ConstantUtil {

    /**
     * The log tag of the SDK.
     */
    public static final String TAG = "PritatixSDK";
}
