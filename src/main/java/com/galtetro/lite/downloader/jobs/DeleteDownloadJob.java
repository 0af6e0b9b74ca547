/*
 * Removes the downloads of either one audio or a list of audio ids. It reads the matching
 * audiodownload rows and removes each from the DownloadManager by queue id. In one database
 * transaction it then resets the audios to ONLINE and deletes the rows, notifies observers of both
 * content URIs, and finally deletes the downloaded files. The rows are read before they are
 * deleted because the file paths come only from them.
 */
package com.galtetro.lite.downloader.jobs;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;

/**
 * Job for deleting downloads from database.
 */
public class DeleteDownloadJob extends Job {
    public static final int PRIORITY = 1;

    private Context mContext;

    private Audio mAudio;

    /**
     * Read only when mAudio is null. Each public constructor sets just one of these two fields.
     */
    private long[] mAudioIds;

    private DeleteDownloadJob(Context context) {
        super(new Params(PRIORITY));
        mContext = context;
    }

    public DeleteDownloadJob(Context context, Audio audio) {
        this(context);

        mAudio = audio;
    }

    public DeleteDownloadJob(Context context, long[] audioIds) {
        this(context);

        mAudioIds = audioIds;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        String selectionDownload;
        String selection;
        String []selectionArgs;

        // The single-audio path binds the id as a placeholder argument. Download rows match by
        // audioid and the audio row by its own _id, both with the same value.
        if (mAudio != null) {
            selectionDownload = "audioid=?";
            selection = "_id=?";
            selectionArgs = new String[] { String.valueOf(mAudio.getId()) };

        } else {
            StringBuilder builder = new StringBuilder();
            boolean firstTime = true;
            // For ids {3, 8, 12} the builder yields "3,8,12", giving "audioid IN (3,8,12)" and
            // "_id IN (3,8,12)". The values are longs, so they are written inline and
            // selectionArgs stays null.
            for (int i = 0; i < mAudioIds.length; i++) {
                if (!firstTime) {
                    builder.append(",");
                } else {
                    firstTime = false;
                }
                builder.append(mAudioIds[i]);
            }
            selectionDownload = "audioid IN (" + builder + ")";
            selection = "_id IN (" + builder + ")";
            selectionArgs = null;
        }

        Cursor cursor = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS,
                selectionDownload, selectionArgs, null);

        // Obtain all the download from the database
        ArrayList<AudioDownload> downloads = null;
        if (cursor != null) {
            try {
                // Collected now so the file paths are still known after the rows are deleted
                // below.
                downloads = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    AudioDownload download = new AudioDownload(cursor);
                    downloads.add(download);
                }
            } finally {
                cursor.close();
            }
        }

        // Deleting downloads from download manager
        cursor = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS,
                selectionDownload, selectionArgs, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    AudioDownload download = new AudioDownload(cursor);

                    // Obtain download manager
                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                    // Delete the download
                    downloadManager.remove(download.getQueueId());
                }
            } finally {
                cursor.close();
            }
        }

        // downloads is null only when the first query returned no cursor. In that case no rows
        // change and no files are touched.
        if (downloads != null) {
            // Update audio values
            ContentValues values = new ContentValues();
            values.put("status", Audio.Status.ONLINE.getCode());
            SQLiteDatabase database = DatabaseHelper.getInstance().openDatabase();
            // The status reset and the row deletion commit together. If an exception escapes
            // before setTransactionSuccessful, neither is kept.
            database.beginTransaction();
            try {
                database.update("audio", values, selection, selectionArgs);

                // Remove downloads
                database.delete("audiodownload", selectionDownload, selectionArgs);

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            if (mContext != null) {
                // Sent after the commit because the writes went straight to SQLiteDatabase rather
                // than through the provider.
                mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
                mContext.getContentResolver().notifyChange(Provider.AUDIODOWNLOAD_CONTENT_URI, null);
            }

            // Delete files.
            for (AudioDownload download : downloads) {
                // Delete file. A failed download's row names no file.
                if (download.getFile() == null) continue;
                // Files are removed last, once no row refers to them.
                File downloadFile = new File(download.getFile());
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
