/*
 * Maps a user action on an audio item to the download step that fits its status, as stateless
 * static calls. Enqueuing goes straight to DownloadService, while cancel and delete wrap the
 * audio, or an array of ids, in a job handed to the GaltetroJobManager instance obtained from the
 * Context.
 */
package com.galtetro.lite.manager;

import android.content.Context;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.downloader.DownloadService;
import com.galtetro.lite.downloader.jobs.CancelDownloadJob;
import com.galtetro.lite.downloader.jobs.DeleteDownloadJob;
import com.galtetro.lite.model.Audio;

/**
 * Class manager of audios
 */
public class AudioManager {

    /**
     * Status works as a toggle: a downloaded audio is deleted, a running download is cancelled,
     * and an online or failed audio is queued, so ERROR acts as a retry. A null status throws
     * NullPointerException at the switch.
     */
    public static void performClick(Context context, Audio audio) {
        switch (audio.getStatus()) {
            case DOWNLOADED:
                deleteDownload(context, audio);
                break;

            case DOWNLOADING:
                cancelDownload(context, audio);
                break;

            case ONLINE:
                enqueueDownload(context, audio);
                break;

            case ERROR:
                enqueueDownload(context, audio);
                break;
        }
    }

    public static void enqueueDownload(Context context, Audio audio) {
        DownloadService.enqueueDownload(context, audio, false);
    }

    /**
     * Cancel and delete are queued as jobs on the shared GaltetroJobManager, so they run after this
     * returns, not inline.
     */
    public static void cancelDownload(Context context, Audio audio) {
        CancelDownloadJob job = new CancelDownloadJob(context, audio);
        GaltetroJobManager.getInstance(context).addJob(job);
    }

    public static void deleteDownload(Context context, Audio audio) {
        DeleteDownloadJob job = new DeleteDownloadJob(context, audio);
        GaltetroJobManager.getInstance(context).addJob(job);
    }

    public static void deleteDownload(Context context, long[] ids) {
        DeleteDownloadJob job = new DeleteDownloadJob(context, ids);
        GaltetroJobManager.getInstance(context).addJob(job);
    }
}
