/*
 * Registers callbacks per event type and observer, and dispatches events to them.
 */
package com.brivimex;

public interface ILifeCycleService {
    void addObserver(String type, Object observer, ILifeCycleCallback callback);
    void removeObserver(String type, Object observer);
    void dispatch(String type, ILifeCycleEventArgs args);
}
