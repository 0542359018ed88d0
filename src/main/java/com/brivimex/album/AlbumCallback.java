/*
 * Sends the photo string to a Unity scene object by name through UnitySendMessage, where an empty
 * string marks a failed pick.
 */
package com.brivimex.album;

import com.unity3d.player.UnityPlayer;

public class AlbumCallback implements IAlbumCallback {
    public static final String CALLBACK_OBJECT = "AlbumCallbackObject";
    public static final String PICKUP_PHOTO_CALLBACK = "AlbumPickPhotoCallback";

    @Override
    public void onPickup(String data) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, PICKUP_PHOTO_CALLBACK, data);
    }
}
