/*
 * Stores one view model per class in a map. Setting a class again replaces its entry, and get
 * returns null for a class that was never set.
 */
package com.brivimex;

import java.util.HashMap;

public class ViewModelProvider implements IViewModelProvider {
    protected HashMap<Class, IViewModel> viewModels = new HashMap<Class, IViewModel>();

    @Override
    public IViewModel get(Class classType) {
        return this.viewModels.get(classType);
    }

    @Override
    public void set(Class classType, IViewModel viewModel) {
        this.viewModels.put(classType, viewModel);
    }
}
