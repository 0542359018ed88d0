package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): writes to a private
 * SharedPreferences file.
 */
public class SharedPreferencesUtil {

    /**
     * Stores value under key in the file: Boolean, Integer, Long, Float and String keep their
     * type, anything else is stored as its text.
     */
    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
