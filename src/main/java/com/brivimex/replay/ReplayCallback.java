/*
 * Forwards recording events to the Unity object "ReplayCallbackObject". Start and stop share the
 * "RecordCallback" method and are told apart by the message "true" or "false". The saved file's
 * URI goes to "RecordSaveCallback".
 */
package com.brivimex.replay;

import com.unity3d.player.UnityPlayer;

public class ReplayCallback implements IReplayCallback {
    public static final String CALLBACK_OBJECT = "ReplayCallbackObject";
    public static final String RECORD_CALLBACK = "RecordCallback";
    public static final String RECORD_SAVE_CALLBACK = "RecordSaveCallback";

    @Override
    public void onStartRecord() {
        UnityPlayer.UnitySendMessage(ReplayCallback.CALLBACK_OBJECT, ReplayCallback.RECORD_CALLBACK, "true");
    }

    @Override
    public void onStopRecord() {
        UnityPlayer.UnitySendMessage(ReplayCallback.CALLBACK_OBJECT, ReplayCallback.RECORD_CALLBACK, "false");
    }

    @Override
    public void onRecordSave(String uri) {
        UnityPlayer.UnitySendMessage(ReplayCallback.CALLBACK_OBJECT, ReplayCallback.RECORD_SAVE_CALLBACK, uri);
    }
}
