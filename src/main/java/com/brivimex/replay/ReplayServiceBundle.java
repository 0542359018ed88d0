/*
 * Creates the replay service on start and registers it as IReplayService. On stop it removes that
 * registration from the context.
 */
package com.brivimex.replay;

import com.brivimex.AbstractServiceBundle;
import com.brivimex.Context;

public class ReplayServiceBundle extends AbstractServiceBundle {
    public ReplayServiceBundle(Context context) {
        super(context);
    }

    @Override
    protected void onStart(Context context) {
        ReplayService replayService = new ReplayService(context);
        this.context.register(IReplayService.class, replayService);
    }

    @Override
    protected void onStop(Context context) {
        this.context.remove(IReplayService.class);
    }
}
