/*
 * Forwards tag lookups to LogFactory.
 */
package com.brivimex;

public class LogUtils {
    public static ILog getLog(String tag) {
        return LogFactory.getLog(tag);
    }
}
