/*
 * Runs one polling pass in two phases. First it collects the DownloadManager queue ids of audios
 * whose status is DOWNLOADING, through the provider's audiodownload rows. Then it asks
 * DownloadManager about all of those ids in one query and writes each unfinished download's
 * percentage into the audiodownload table inside one transaction. When no audio is downloading,
 * the second phase, the database writes and the notifications are all skipped.
 */
package com.galtetro.lite.downloader;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.util.Log;

/**
 * Polls DownloadManager for every audio stored as DOWNLOADING. It copies each download's progress
 * into the local database, then notifies observers of both content URIs.
 */
public class DownloadProgressRunnable implements Runnable {

    /**
     * Used for the DownloadManager service, the content resolver and change notifications.
     */
    private Context mContext;

    public DownloadProgressRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Log.d("PROGRESS");
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Stays null when no audio is downloading, which is the test that skips the second phase.
        DownloadManager.Query query = null;
        // Subselect that limits download rows to audios whose status code is DOWNLOADING.
        String selection = "audioid IN (SELECT _id FROM audio WHERE status=?)";
        String[] selectionArgs = new String[]{String.valueOf(Audio.Status.DOWNLOADING.getCode())};
        Cursor cursor = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.AUDIOID_QUEUEID_COLUMN, selection, selectionArgs, null);
        long[] queueIds;
        if (cursor != null) {
            try {
                // Sized to the row count, so every slot is filled by the loop below.
                queueIds = new long[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    long queueId = cursor.getLong(cursor.getColumnIndex("queueid"));
                    queueIds[i] = queueId;
                    i++;
                }
                // An empty id list leaves query null, so no DownloadManager query is made.
                if (queueIds.length > 0) {
                    query = new DownloadManager.Query();
                    query.setFilterById(queueIds);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (query != null) {
            cursor = downloadManager.query(query);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.openDatabase();
            // All progress updates commit together; endTransaction in the finally block rolls them
            // back if setTransactionSuccessful was not reached.
            db.beginTransaction();
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long queueId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        ContentValues values = new ContentValues();
                        switch (status) {
                            case DownloadManager.STATUS_FAILED:
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // Finished downloads are left unchanged by this pass: the
                                // completion broadcast stores their file and status and posts the
                                // change.
                                break;
                            default: {
                                // Pending, running and paused downloads update their progress
                                int progress = 0;
                                // An unknown total of -1 keeps progress at 0. Example: 250000 of
                                // 1000000 bytes gives 0.25 * 100, stored as 25.
                                if (bytesTotal > -1) {
                                    progress = Math.round((bytesDownloaded / (float) bytesTotal) * 100);
                                }
                                values.put("progress", progress);
                                // Keyed by queue id, so every audiodownload row holding that id
                                // gets the same value.
                                db.update("audiodownload", values, "queueid=?", new String[]{String.valueOf(queueId)});
                                break;
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            // Sent only after the transaction has ended, so observers that re-query see the
            // committed progress.
            mContext.getContentResolver().notifyChange(Provider.AUDIODOWNLOAD_CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
        }
    }
}
