/*
 * Marker type for objects that a view-model provider stores by class.
 */
package com.brivimex;

public interface IViewModel {

}
