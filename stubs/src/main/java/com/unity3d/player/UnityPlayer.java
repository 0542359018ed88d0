package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player (the engine is not served). UnitySendMessage writes one
 * log line under the tag "Unity" naming the object, the method and the text: that is what the
 * game's scripts receive.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Only logs, where Unity calls the method on the named GameObject.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", "UnitySendMessage " + object + "." + method + ": " + text);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged " + hasFocus);
    }

    public void resume() {
        Log.i("Unity", "resume");
    }
}
