/*
 * Holds one eagerly created ApplicationContext in a static final field, so every getInstance call
 * returns the same object.
 */
package com.brivimex;

/**
 * The one process-wide Context: TalosApplication registers into it, the bundles receive it, and
 * Unity's scripts resolve the services from it.
 */
public class ApplicationContext extends Context {
    private static final ApplicationContext instance = new ApplicationContext();

    public static ApplicationContext getInstance() {
        return instance;
    }
}
