package com.galtetro.lite.downloader;

import com.galtetro.lite.model.Audio;

public class DownloadChangedEvent {

    public final long id;
    public final Audio.Status status;
    public Reason reason;

    /**
     * Status changes created without a reason carry UNKNOWN.
     */
    public DownloadChangedEvent(long id, Audio.Status status) {
        this(id, status, Reason.UNKNOWN);
    }

    /**
     * Creates an event for a changed download status.
     *
     * @param id     The id of the audio
     * @param status The new status
     * @param reason The reason of the changed status
     */
    public DownloadChangedEvent(long id, Audio.Status status, Reason reason) {
        this.id = id;
        this.status = status;
        this.reason = reason;
    }

    /**
     * The reason about why the status was changed.
     */
    public enum Reason {
        UNKNOWN,
        NOT_COMPATIBLE
    }
}
