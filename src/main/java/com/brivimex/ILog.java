/*
 * Logging contract with a format-string message per level and an overload that takes an exception.
 */
package com.brivimex;

public interface ILog {
    void info(String formatter, Object... args);
    void error(String formatter, Object... args);
    void warn(String formatter, Object... args);

    void error(Exception e, String info);
}
