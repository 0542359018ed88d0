/*
 * Opens AlbumActivity from the Unity player's current activity. The pick result reaches Unity
 * through AlbumCallback, not through a return value.
 */
package com.brivimex.album;

import android.app.Activity;
import android.content.Intent;

import com.brivimex.Context;
import com.brivimex.ILog;
import com.brivimex.LogUtils;
import com.unity3d.player.UnityPlayer;

public class AlbumService implements IAlbumService {
    private ILog log = LogUtils.getLog(Constants.TAG);

    public AlbumService(Context context) {
    }

    @Override
    public void pickupPhoto() {
        log.info("pickupPhoto");

        // A null current activity would throw before anything opens.
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, AlbumActivity.class);
        activity.startActivity(intent);
    }
}
