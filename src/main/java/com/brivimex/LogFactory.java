/*
 * Creates a new SystemLog on each call and does not cache it by tag.
 */
package com.brivimex;

public class LogFactory {
    public static ILog getLog(String tag) {
        return new SystemLog(tag);
    }
}
