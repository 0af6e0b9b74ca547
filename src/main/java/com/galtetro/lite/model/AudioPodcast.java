/*
 * Ties a row id to an audio id and mirrors both into a ContentValues map as they are set, so a
 * Cursor row or two setter calls give values ready for a database write.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AudioPodcast {

    private Long id;
    private long audioid;

    private final ContentValues values = new ContentValues();

    public AudioPodcast() {

    }

    public AudioPodcast(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAudioId(cursor.getLong(cursor.getColumnIndex("audioid")));
    }

    /**
     * A null id is stored as a null _id value.
     */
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

    public ContentValues getContentValues() {
        return values;
    }
}
