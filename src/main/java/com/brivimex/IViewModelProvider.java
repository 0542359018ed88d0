/*
 * Maps a class to a single view-model instance.
 */
package com.brivimex;

public interface IViewModelProvider {
    IViewModel get(Class classType);
    void set(Class classType, IViewModel viewModel);
}
