/*
 * Holds one comment on an audio: its text, its post date as text and as a timestamp, and the
 * author's name, image and id. Each setter also puts its value into a private ContentValues map
 * under the column name. Objects built from a Cursor row therefore arrive with a full map, while
 * objects built with the empty constructor carry only the keys set so far until
 * generateContentValues runs.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Comment {

    private Long id;
    private String text;
    private String datepost;
    private long timestamp;
    private String userimage;
    private String username;
    private long userid;
    private long audioid;

    private final ContentValues values = new ContentValues();

    public Comment() {

    }

    /**
     * Expects a cursor on a row with all eight columns; values pass through the setters, filling
     * the map.
     */
    public Comment(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setText(cursor.getString(cursor.getColumnIndex("text")));
        setDatepost(cursor.getString(cursor.getColumnIndex("datepost")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setUserimage(cursor.getString(cursor.getColumnIndex("userimage")));
        setUsername(cursor.getString(cursor.getColumnIndex("username")));
        setUserid(cursor.getLong(cursor.getColumnIndex("userid")));
        setAudioId(cursor.getLong(cursor.getColumnIndex("audioid")));
    }

    public void setId(Long id) {
        this.id = id;
        values.put("_id", id);
    }

    public Long getId() {
        return this.id;
    }

    public void setText(String text) {
        this.text = text;
        values.put("text", text);
    }

    public String getText() {
        return this.text;
    }

    public void setDatepost(String datepost) {
        this.datepost = datepost;
        values.put("datepost", datepost);
    }

    public String getDatepost() {
        return this.datepost;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        values.put("timestamp", timestamp);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
        values.put("userimage", userimage);
    }

    public String getUserimage() {
        return this.userimage;
    }

    public void setUsername(String username) {
        this.username = username;
        values.put("username", username);
    }

    public String getUsername() {
        return this.username;
    }

    public void setUserid(long userid) {
        this.userid = userid;
        values.put("userid", userid);
    }

    public long getUserid() {
        return this.userid;
    }

    public void setAudioId(long audioid) {
        this.audioid = audioid;
        values.put("audioid", audioid);
    }

    public long getAudioId() {
        return this.audioid;
    }

    /**
     * Returns the live map, not a copy.
     */
    public ContentValues getContentValues() {
        return values;
    }

    /**
     * Puts all eight fields back into the map through their setters, so afterwards
     * getContentValues has every column, with null or 0 for fields never set; for example, _id is
     * null when no id was assigned.
     */
    public void generateContentValues() {
        setId(getId());
        setText(getText());
        setDatepost(getDatepost());
        setTimestamp(getTimestamp());
        setUserimage(getUserimage());
        setUsername(getUsername());
        setUserid(getUserid());
        setAudioId(getAudioId());
    }
}
