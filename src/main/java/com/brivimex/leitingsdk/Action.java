/*
 * A generic one-argument callback that returns nothing.
 */
package com.brivimex.leitingsdk;

@FunctionalInterface
public interface Action<T> {
    void invoke(T t);
}
