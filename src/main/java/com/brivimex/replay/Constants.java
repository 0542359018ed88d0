/*
 * Log tag shared by the replay classes.
 */
package com.brivimex.replay;

public class Constants {
    public static final String TAG = "com.brivimex.replay";
}
