/*
 * A unit of services that is started and stopped as a group.
 */
package com.brivimex;

public interface IServiceBundle {
    void start();
    void stop();
}
