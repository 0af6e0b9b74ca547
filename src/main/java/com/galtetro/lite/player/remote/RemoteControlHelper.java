/*
 * Registers or unregisters the platform client wrapped by a RemoteControlClientCompat with the
 * AudioManager. Pass the same wrapper to both calls so the client removed is the one registered.
 */
package com.galtetro.lite.player.remote;

import android.media.AudioManager;

/**
 * Registers the lock-screen controls with the audio manager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.unregisterRemoteControlClient(client.getActualRemoteControlClient());
    }
}
