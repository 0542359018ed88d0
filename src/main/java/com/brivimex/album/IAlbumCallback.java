/*
 * Receives the result of a photo pick as a string.
 */
package com.brivimex.album;

public interface IAlbumCallback {
    void onPickup(String data);
}
