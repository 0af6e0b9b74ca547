/*
 * Pairs a featured entry's row id with an audio id, and carries a title, duration and image
 * alongside. Only setId and setAudioId write into the ContentValues map, so getContentValues gives
 * just those two columns, matching the two the Cursor constructor reads. Title, duration and image
 * are held in fields only.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;

public class AudioFeatured {

    private Long id;
    private long audioid;
    private Audio.Status status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private String duration;
    private String image;
    private long durationvalue;
    private String description;
    private String podcasttitle;
    private String channeltitle;
    private String username;
    private String subcategory;
    private String date;
    private long datevalue;
    private String datetext;
    private String file;
    private long podcastid;
    private String shareurl;
    private String thumbnail;
    private String uplodate;
    private long uploadvalue;

    /**
     * Collects column values as setId and setAudioId run, and is returned as is by
     * getContentValues.
     */
    private final ContentValues values = new ContentValues();

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public AudioFeatured() {

    }

    /**
     * Reads only _id and audioid, so every other field, including status, stays at its default
     * after loading.
     */
    public AudioFeatured(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setAudioId(cursor.getLong(cursor.getColumnIndex("audioid")));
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
