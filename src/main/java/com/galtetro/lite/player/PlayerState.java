/*
 * Playback states shared by the players, the status events and the service getters.
 */
package com.galtetro.lite.player;

public enum PlayerState {
    PLAYING, PAUSE, STOP, INITIALIZED, UNINITIALIZED, ERROR, PREPARED, COMPLETED, LISTEN_WIFI, DOWNLOAD_WIFI, BUFFERING;
}
