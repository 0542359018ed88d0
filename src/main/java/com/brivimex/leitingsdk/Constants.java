/*
 * Holds the shared log tag for this package.
 */
package com.brivimex.leitingsdk;

public class Constants {
    public static final String TAG = "com.brivimex.leitingsdk";
}
