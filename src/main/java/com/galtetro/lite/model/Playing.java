/*
 * Pairs a row id with an audio id, putting both into a ContentValues map as each setter runs, so
 * rows read from a Cursor or built in code are ready to write.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Playing {

    private Long id;
    private long audioid;

    private final ContentValues values = new ContentValues();

    public Playing() {

    }

    public Playing(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAudioId(cursor.getLong(cursor.getColumnIndex("audioid")));
    }

    /**
     * Goes through the setters so the map gets both keys; a null id is stored as a null _id.
     */
    public Playing(Long id, long audioid) {
        setId(id);
        setAudioId(audioid);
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

    public ContentValues getContentValues() {
        return values;
    }
}
