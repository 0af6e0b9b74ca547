/*
 * Wraps a platform RemoteControlClient built from the media-button PendingIntent, and forwards
 * playback state, transport flags and metadata edits to it. editMetadata returns a chainable
 * editor whose puts take effect only when apply() is called. RemoteControlHelper reads the wrapped
 * client to register it with the AudioManager.
 */
package com.galtetro.lite.player.remote;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen controls of the playing track, over the platform's RemoteControlClient.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mClient = new RemoteControlClient(mediaButtonIntent);
    }

    public RemoteControlClient getActualRemoteControlClient() {
        return mClient;
    }

    public void setPlaybackState(int state) {
        mClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mClient.setTransportControlFlags(transportControlFlags);
    }

    /**
     * With startEmpty true, the client's existing metadata is dropped before these edits. With
     * false, it is kept and only the keys put are replaced.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mClient.editMetadata(startEmpty));
    }

    public static class MetadataEditorCompat {

        private final RemoteControlClient.MetadataEditor mEditor;

        private MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            mEditor = editor;
        }

        public MetadataEditorCompat putString(int key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mEditor.putBitmap(key, bitmap);
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }
}
