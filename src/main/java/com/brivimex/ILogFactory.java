/*
 * Supplies an ILog for a given tag.
 */
package com.brivimex;

public interface ILogFactory {
    ILog getLog(String tag);
}
