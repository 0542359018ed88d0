/*
 * Log tag shared by the album classes.
 */
package com.brivimex.album;

public class Constants {
    public static final String TAG = "com.brivimex.album";
}
