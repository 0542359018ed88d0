/*
 * Recording events reported by ScreenRecorder as they happen.
 */
package com.brivimex.replay;

public interface IReplayCallback {
    void onStartRecord();
    void onStopRecord();
    void onRecordSave(String uri);
}
