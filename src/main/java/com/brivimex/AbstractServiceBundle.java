/*
 * Base for service bundles: start and stop hand the context given at construction to the subclass
 * hooks onStart and onStop.
 */
package com.brivimex;

public abstract class AbstractServiceBundle implements IServiceBundle {
    protected Context context;

    public AbstractServiceBundle(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        onStart(this.context);
    }

    @Override
    public void stop() {
        onStop(this.context);
    }

    protected abstract void onStart(Context context);
    protected abstract void onStop(Context context);
}
