/*
 * Owns a ScreenRecorder and connects it to host lifecycle events. The constructor subscribes to
 * activity-result, stop and destroy events, and dispose unsubscribes from them. Activity results
 * go to the recorder, and stop or destroy releases it. The public operations delegate to the same
 * recorder.
 */
package com.brivimex.replay;

import android.content.Intent;

import com.brivimex.Context;
import com.brivimex.IDisposable;
import com.brivimex.ILifeCycleEventArgs;
import com.brivimex.ILifeCycleService;

public class ReplayService implements IReplayService, IDisposable {
    ScreenRecorder recorder;
    ILifeCycleService lifeCycleService;

    public ReplayService(Context context) {
        IReplayCallback callback = new ReplayCallback();
        recorder = new ScreenRecorder(callback);
        lifeCycleService = context.resolve(ILifeCycleService.class);
        // Each observer is keyed by event name and by this instance, which is the key dispose uses
        // to remove it.
        lifeCycleService.addObserver("onActivityResult", this, this::onActivityResult);
        lifeCycleService.addObserver("onDestroy", this, this::onDestroy);
        lifeCycleService.addObserver("onStop", this, this::onStop);
    }

    /** Called when the bundle stops, so a stopped service no longer handles events. */
    @Override
    public void dispose() {
        lifeCycleService.removeObserver("onActivityResult", this);
        lifeCycleService.removeObserver("onDestroy", this);
        lifeCycleService.removeObserver("onStop", this);
    }

    /**
     * Stopping the host activity ends any recording in progress and frees its resources.
     */
    public void onStop(String event, ILifeCycleEventArgs args) {
        recorder.release();
    }

    public void onDestroy(String event, ILifeCycleEventArgs args) {
        recorder.release();
    }

    public void onActivityResult(String event, ILifeCycleEventArgs args) {
        int requestCode = args.getInt("requestCode");
        int resultCode = args.getInt("resultCode");
        Intent data = (Intent) args.get("data");
        // The recorder ignores results whose request code is not its own.
        recorder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ScreenRecorder getRecorder() {
        return recorder;
    }

    @Override
    public void startRecord() {
        // This only asks for capture consent. Recording begins later, through
        // ScreenRecorder.start.
        recorder.request();
    }

    @Override
    public void stopRecord() {
        recorder.stop();
    }

    @Override
    public void releaseRecord() {
        recorder.release();
    }
}
