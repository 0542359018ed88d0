package com.pritatix.sdk.util;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): blank checks on texts.
 */
public class PreCheck {

    /**
     * True when no text is given, or any text is null or blank (only whitespace).
     */
    public static boolean isAnyBlank(String... texts) {
        if (texts == null || texts.length == 0) {
            return true;
        }
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isAnyBlank, and also true when any text is the word "null" (what String.valueOf makes
     * of a missing value).
     */
    public static boolean isAnyBlankOrNull(String... texts) {
        if (isAnyBlank(texts)) {
            return true;
        }
        for (String text : texts) {
            if ("null".equals(text.trim())) {
                return true;
            }
        }
        return false;
    }
}
