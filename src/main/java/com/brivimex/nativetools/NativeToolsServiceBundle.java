/*
 * Bundle whose start builds a NativeToolsService and registers it in its context under
 * INativeToolsService, and whose stop removes that entry. Its Context constructor matches what
 * TalosApplication looks up reflectively.
 */
package com.brivimex.nativetools;

import com.brivimex.AbstractServiceBundle;
import com.brivimex.Context;

public class NativeToolsServiceBundle extends AbstractServiceBundle {


    public NativeToolsServiceBundle(Context context) {
        super(context);
    }

    @Override
    protected void onStart(Context context) {
        final NativeToolsService service = new NativeToolsService(context);
        this.context.register(INativeToolsService.class,service);
    }

    @Override
    protected void onStop(Context context) {
        this.context.remove(INativeToolsService.class);
    }
}
