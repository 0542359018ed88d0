package com.pritatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): date formatting.
 */
public class DateUtil {

    /**
     * Formats date with a SimpleDateFormat pattern, in the device's time zone and with ASCII
     * digits (Locale.US), e.g. "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
