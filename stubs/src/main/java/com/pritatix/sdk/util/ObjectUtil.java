package com.pritatix.sdk.util;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): objects to JSON text.
 */
public class ObjectUtil {

    /**
     * The object's fields (or a Map's entries) as JSON text.
     */
    public static String getObjectToJsonString(Object obj) {
        return JsonUtil.getInstanceNoCode().toJson(obj);
    }

    /**
     * Same as getObjectToJsonString.
     */
    public static String toJson(Object obj) {
        return JsonUtil.getInstanceNoCode().toJson(obj);
    }
}
