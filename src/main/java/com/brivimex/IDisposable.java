/*
 * Implemented by services that Context disposes when they are replaced or removed.
 */
package com.brivimex;

public interface IDisposable {
    void dispose();
}
