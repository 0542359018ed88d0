/*
 * Entry point that starts a photo pick.
 */
package com.brivimex.album;

public interface IAlbumService {
    void pickupPhoto();
}
