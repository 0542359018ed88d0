/*
 * On start, registers an AlbumService under IAlbumService in the bundle's context; on stop,
 * removes it.
 */
package com.brivimex.album;

import com.brivimex.AbstractServiceBundle;
import com.brivimex.Context;

public class AlbumServiceBundle extends AbstractServiceBundle {
    public AlbumServiceBundle(Context context) {
        super(context);
    }

    @Override
    protected void onStart(Context context) {
        context.register(IAlbumService.class, new AlbumService(context));
    }

    @Override
    protected void onStop(Context context) {
        // Removal goes through the context, which disposes the service only if it implements
        // IDisposable.
        this.context.remove(IAlbumService.class);
    }
}
