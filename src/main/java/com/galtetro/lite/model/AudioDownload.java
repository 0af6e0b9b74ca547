/*
 * Models one download record that ties an audio id to a queue id, size, progress, file path and
 * download time, and copies each set value into its own ContentValues map for a database write.
 * Instances come from the setters, from a Cursor row, or from getAudioDownloadFromAudioId. That
 * method queries the download content URI for the first row with a given audio id and closes the
 * cursor before returning.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioDownloadTable;

public class AudioDownload {

    private Long id;
    private long audioid;
    private long queueid;
    private long size;
    private int progress;
    private String file;
    private long downloadAt;

    private final ContentValues values = new ContentValues();

    public AudioDownload() {

    }

    /**
     * _id and download_at are read only when the cursor has them, since getColumnIndex returns -1
     * for an absent column; the other five columns are read unconditionally.
     */
    public AudioDownload(Cursor cursor) {
        if (cursor.getColumnIndex("_id") > -1) {
            setId(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        setAudioId(cursor.getLong(cursor.getColumnIndex("audioid")));
        setQueueId(cursor.getLong(cursor.getColumnIndex("queueid")));
        setSize(cursor.getLong(cursor.getColumnIndex("size")));
        setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        setFile(cursor.getString(cursor.getColumnIndex("file")));
        if (cursor.getColumnIndex("download_at") > -1) {
            setDownloadAt(cursor.getLong(cursor.getColumnIndex("download_at")));
        }
    }

    public long getDownloadAt() {
        return downloadAt;
    }

    /**
     * Zero or less is kept in the field but not put in the map, so a row whose download_at is 0
     * leaves the key absent.
     */
    public void setDownloadAt(long downloadAt) {
        this.downloadAt = downloadAt;
        if (downloadAt > 0) {
            values.put("download_at", downloadAt);
        }
    }

    public void setId(Long id) {
        this.id = id;
        values.put("_id", id);
    }

    public Long getId() {
        return this.id;
    }

    public void setAudioId(long audioid) {
        this.audioid = audioid;
        values.put("audioid", audioid);
    }

    public long getAudioId() {
        return this.audioid;
    }

    public void setQueueId(long queueid) {
        this.queueid = queueid;
        values.put("queueid", queueid);
    }

    public long getQueueId() {
        return this.queueid;
    }

    public void setSize(long size) {
        this.size = size;
        values.put("size", size);
    }

    public long getSize() {
        return this.size;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        values.put("progress", progress);
    }

    public int getProgress() {
        return this.progress;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
        values.put("file", file);
    }

    public ContentValues getContentValues() {
        return values;
    }

    /**
     * Returns the first row with this audio id in the order the provider gives, or null when the
     * query yields no cursor or no rows. The finally block closes the cursor on both the return
     * path and the empty path.
     */
    public static AudioDownload getAudioDownloadFromAudioId(Context context, long audioId) {
        Cursor cursor = context.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS, "audioid=?", new String[] {String.valueOf(audioId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()){
                    return new AudioDownload(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
