/*
 * Receives the dispatched event type and its arguments from a lifecycle service.
 */
package com.brivimex;

@FunctionalInterface
public interface ILifeCycleCallback {
    void invoke(String type, ILifeCycleEventArgs args);
}
