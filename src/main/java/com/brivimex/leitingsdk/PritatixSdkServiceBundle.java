/*
 * Ties the service's lifetime to the bundle: starting registers a new PritatixSdkService, whose
 * constructor adds the lifecycle observers, and stopping removes the service from the context.
 */
package com.brivimex.leitingsdk;

import com.brivimex.AbstractServiceBundle;
import com.brivimex.Context;

public class PritatixSdkServiceBundle extends AbstractServiceBundle {
    public PritatixSdkServiceBundle(Context context)
    {
        super(context);
    }
    @Override
    protected void onStart (Context context)
    {
        // A fresh service, with freshly registered observers, is created each time the bundle
        // starts.
        context.register(PritatixSdkService.class, new PritatixSdkService(context));
    }

    @Override
    protected void onStop(Context context) {
        context.remove(PritatixSdkService.class);
    }
}
