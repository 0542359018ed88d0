package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Unity engine's activity (the engine is not served): it asks for the command
 * line the player starts with, logs it, and creates the player.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        Log.i("Unity", "command line: " + cmdLine);
        // Unlike Unity's activity, never sets the player as its content view.
        mUnityPlayer = new UnityPlayer(this);
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
