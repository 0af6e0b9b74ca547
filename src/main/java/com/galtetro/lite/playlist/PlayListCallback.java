package com.galtetro.lite.playlist;

import com.galtetro.lite.model.Audio;

/**
 * Implemented by PlayList; jobs call it to change the in-memory playlist and control playback.
 */
public interface PlayListCallback {

    void clearPlayListMemory();

    /**
     * Loading playlist after fills it with downloaded files if is neccesary
     */
    void syncPlaylistDownloaded();

    /**
     * Finalize audio sync
     */
    void finishAudioSync(Audio audio, boolean forcePlayback);

    /**
     * Add audio to the memory list
     */
    void putAudio(Audio audio);

    /**
     * Stop music playback
     */
    void stopPlayback();
}
