/*
 * Writes to Android's Log under one fixed tag, with one method per level.
 */
package com.brivimex;

import android.util.Log;

public class SystemLog implements ILog {
    private String tag;

    public SystemLog(String tag) {
        this.tag = tag;
    }

    @Override
    public void info(String formatter, Object... args) {
        Log.i(tag, buildParams(formatter, args));
    }

    @Override
    public void error(String formatter, Object... args) {
        Log.e(tag, buildParams(formatter, args));
    }

    @Override
    public void warn(String formatter, Object... args) {
        Log.w(tag, buildParams(formatter, args));
    }

    @Override
    public void error(Exception e, String info) {
        Log.e(tag, info, e);
    }

    private String buildParams(String formatter, Object... args) {
        // With no arguments the text is passed on unformatted, so a percent sign in it is kept.
        // With arguments, String.format applies; for example ("size %d", 3) gives "size 3".
        if (args != null && args.length > 0) {
            return String.format(formatter, args);
        }

        return formatter;
    }
}
