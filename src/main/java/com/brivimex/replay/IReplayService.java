/*
 * Screen-recording operations that the service bundle registers.
 */
package com.brivimex.replay;

public interface IReplayService {
    ScreenRecorder getRecorder();

    void startRecord();

    void stopRecord();

    void releaseRecord();
}
