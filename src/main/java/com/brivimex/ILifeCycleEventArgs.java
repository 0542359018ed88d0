/*
 * Typed read access to event arguments, plus a result slot that a callback can fill.
 */
package com.brivimex;

public interface ILifeCycleEventArgs {
    Integer getInt(String key);
    Float getFloat(String key);
    String getString(String key);
    Object get(String key);

    Object getResult();
    void Return(Object object);
}
