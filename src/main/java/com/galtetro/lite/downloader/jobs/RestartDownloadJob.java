/*
 * Restarts a set of downloads. It removes their DownloadManager entries and partial files. In one
 * transaction it marks the audios DOWNLOADING and deletes their audiodownload rows, then notifies
 * both content URIs and enqueues a fresh download for each Audio through DownloadService. The two
 * lists are separate inputs: rows and files come from the AudioDownload list, while only the Audio
 * list drives the re-enqueue.
 */
package com.galtetro.lite.downloader.jobs;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.downloader.DownloadService;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;

/**
 * Job for canceling failing download and start it again.
 */
public class RestartDownloadJob extends Job {
    public static final int PRIORITY = 1;

    private Context mContext;

    private ArrayList<AudioDownload> mDownloadAudios;

    private ArrayList<Audio> mAudios;

    public RestartDownloadJob(Context context, ArrayList<Audio> audios, ArrayList<AudioDownload> downloads) {
        super(new Params(PRIORITY));

        mContext = context;
        mDownloadAudios = downloads;
        mAudios = audios;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DownloadManager manager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // ids, audioIds and downloadIds are filled in step by the same loop, so position i in each
        // refers to the same download.
        long []ids = new long[mDownloadAudios.size()];
        ArrayList<Long> audioIds = new ArrayList<>(mDownloadAudios.size());
        ArrayList<Long> downloadIds = new ArrayList<>(mDownloadAudios.size());
        int i = 0;
        for (AudioDownload audioDownload : mDownloadAudios) {
            ids[i++] = audioDownload.getQueueId();
            audioIds.add(audioDownload.getAudioId());
            downloadIds.add(audioDownload.getId());

            // Remove partial download.
            File file = new File(audioDownload.getFile());
            if(file.exists()){
                file.delete();
            }

        }
        // remove is called once with every queue id, and is skipped when there are none.
        if (ids.length > 0) {
            manager.remove(ids);
        }

        // Set the audios back to downloading status.
        ContentValues values = new ContentValues();
        values.put("status", Audio.Status.DOWNLOADING.getCode());
        // For downloads of audios 4 and 7 this gives "_id IN (4,7)". TextUtils.join writes each
        // Long with its toString.
        String selection = "_id IN (" + TextUtils.join(",", audioIds) + ")";
        SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
        database.beginTransaction();
        try {
            database.update("audio", values, selection, null);

            // Remove downloads
            selection = "_id IN (" + TextUtils.join(",", downloadIds) + ")";
            database.delete("audiodownload", selection, null);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (mContext != null) {
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Provider.AUDIODOWNLOAD_CONTENT_URI, null);
        }


        for (Audio audio : mAudios) {
            // forceDownload is false, so each restarted download is enqueued as a normal,
            // non-forced request.
            DownloadService.enqueueDownload(mContext, audio, false);
        }

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    protected void onCancel() {

    }
}
