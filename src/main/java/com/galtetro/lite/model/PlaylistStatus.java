/*
 * Names playlist states; PLAYLIST_LOADED is the only constant.
 */
package com.galtetro.lite.model;

public enum PlaylistStatus {

    PLAYLIST_LOADED
}
