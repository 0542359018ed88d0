/*
 * Contract for a service registry keyed by class, plus storage of properties keyed by string.
 */
package com.brivimex;

public interface IContext {
    <T> void register(Class<T> classType, T serviceImpl);
    <T> void remove(Class<T> classType);
    <T> T resolve(Class<T> classType);
    void set(String key, Object value);
    Object get(String key);
}
