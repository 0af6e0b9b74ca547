/*
 * Holds one audio item and mirrors each value its setters receive into the ContentValues map it
 * inherits. The same object is read from a database Cursor, passed between Android components as a
 * Parcelable, and used as a source of row values to write back. The Cursor constructor sets every
 * field through these setters, so the map is full when it returns. The Parcel constructor does the
 * same for the fields that follow the Track part read by super. Reading and writing the Parcel
 * must keep one field order, and the download status travels as an integer code in both the map
 * and the Parcel.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extends Track, using its id, title, file, image and channeltitle fields and its values map
 * directly; the Track part of the Parcel is handled by the superclass.
 */
public class Audio extends Track {

    private String description;
    private String podcasttitle;
    private String username;
    private String subcategory;
    private String duration;
    private long durationvalue;
    private String date;
    private long datevalue;
    private String datetext;
    private long podcastid;
    private String shareurl;
    private String thumbnail;
    private String uplodate;
    private long uplodateTimestamp;
    private Status status;
    private int numcomments;
    private int numrecommends;
    private int filesize;
    private int playPosition;
    private long downloadAt;

    /**
     * Download state of an audio, each with a fixed integer code. The code, not the ordinal, is
     * what goes into ContentValues and the Parcel, so reordering the constants keeps stored rows
     * readable, while changing a code does not.
     */
    public enum Status {
        ONLINE(1),
        DOWNLOADING(2),
        DOWNLOADED(3),
        ERROR(4);

        private int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static Status fromCode(int code) {
            Status status;
            switch (code) {
                case 1:
                    status = ONLINE;
                    break;

                case 2:
                    status = DOWNLOADING;
                    break;

                case 3:
                    status = DOWNLOADED;
                    break;

                case 4:
                    status = ERROR;
                    break;

                // Any unknown code, such as 0 or 9, falls back to ONLINE rather than failing, so a
                // row or Parcel with an unexpected status shows as a downloadable item.
                default:
                    status = ONLINE;
                    break;
            }

            return status;
        }
    }

    /**
     * The empty constructor leaves status null, so setStatus must be called before the object is
     * parcelled or before the map holds a status.
     */
    public Audio() {
    }

    /**
     * Expects a cursor positioned on a row that has all of these columns. Each value goes through
     * its setter, so the inherited values map is filled as a side effect.
     */
    public Audio(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setDescription(cursor.getString(cursor.getColumnIndex("description")));
        setPodcasttitle(cursor.getString(cursor.getColumnIndex("podcasttitle")));
        setChanneltitle(cursor.getString(cursor.getColumnIndex("channeltitle")));
        setUsername(cursor.getString(cursor.getColumnIndex("username")));
        setSubcategory(cursor.getString(cursor.getColumnIndex("subcategory")));
        setDuration(cursor.getString(cursor.getColumnIndex("duration")));
        setDurationValue(cursor.getLong(cursor.getColumnIndex("durationvalue")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        setDateValue(cursor.getLong(cursor.getColumnIndex("datevalue")));
        setDatetext(cursor.getString(cursor.getColumnIndex("datetext")));
        setFile(cursor.getString(cursor.getColumnIndex("file")));
        setPodcastid(cursor.getLong(cursor.getColumnIndex("podcastid")));
        setShareurl(cursor.getString(cursor.getColumnIndex("shareurl")));
        setImage(cursor.getString(cursor.getColumnIndex("image")));
        setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        setUplodate(cursor.getString(cursor.getColumnIndex("uplodate")));
        setUploadValue(cursor.getLong(cursor.getColumnIndex("uploadvalue")));
        setStatus(Status.fromCode(cursor.getInt(cursor.getColumnIndex("status"))));
        setNumcomments(cursor.getInt(cursor.getColumnIndex("numcomments")));
        setNumrecommends(cursor.getInt(cursor.getColumnIndex("numrecommends")));
        setFilesize(cursor.getInt(cursor.getColumnIndex("filesize")));
        setPlayPosition(cursor.getInt(cursor.getColumnIndex("play_position")));
        // Because setDownloadAt ignores values of zero or less, a row whose download_at is 0
        // leaves no download_at entry in the map.
        setDownloadAt(cursor.getLong(cursor.getColumnIndex("download_at")));
    }

    /**
     * Must read in exactly the order writeToParcel writes: the Track part via super, then these
     * twenty fields. Adding or moving a field on one side only shifts every later read.
     */
    protected Audio(Parcel in) {
        super(in);

        setDescription(in.readString());
        setPodcasttitle(in.readString());
        setUsername(in.readString());
        setSubcategory(in.readString());
        setDuration(in.readString());
        setDurationValue(in.readLong());
        setDate(in.readString());
        setDateValue(in.readLong());
        setDatetext(in.readString());
        setPodcastid(in.readLong());
        setShareurl(in.readString());
        setThumbnail(in.readString());
        setUplodate(in.readString());
        setUploadValue(in.readLong());
        setStatus(Status.fromCode(in.readInt()));
        setNumcomments(in.readInt());
        setNumrecommends(in.readInt());
        setFilesize(in.readInt());
        setPlayPosition(in.readInt());
        setDownloadAt(in.readLong());
    }

    /**
     * Lets Android rebuild an Audio from a Parcel through the protected Parcel constructor, and
     * sizes typed arrays for bulk unparcelling.
     */
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    public long getDownloadAt() {
        return downloadAt;
    }

    /**
     * Only a positive time is put into the map. Zero or a negative value updates the field alone,
     * so an existing download_at entry stays as it was and a fresh object gets none.
     */
    public void setDownloadAt(long downloadAt) {
        this.downloadAt = downloadAt;
        if (downloadAt > 0) {
            values.put("download_at", downloadAt);
        }
    }

    /**
     * Each Track setter overridden here calls super first and then mirrors the value into the map
     * under its column name, so Track fields reach the database row too.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
        values.put("_id", id);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        values.put("title", title);
    }

    @Override
    public void setFile(String file) {
        super.setFile(file);
        values.put("file", file);
    }

    @Override
    public void setImage(String image) {
        super.setImage(image);
        values.put("image", image);
    }

    @Override
    public void setChanneltitle(String channeltitle) {
        super.setChanneltitle(channeltitle);
        values.put("channeltitle", channeltitle);
    }

    public void setDescription(String description) {
        this.description = description;
        values.put("description", description);
    }

    public String getDescription() {
        return this.description;
    }

    public void setPodcasttitle(String podcasttitle) {
        this.podcasttitle = podcasttitle;
        values.put("podcasttitle", podcasttitle);
    }

    public String getPodcasttitle() {
        return podcasttitle;
    }

    public void setUsername(String username) {
        this.username = username;
        values.put("username", username);
    }

    public String getUsername() {
        return this.username;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
        values.put("subcategory", subcategory);
    }

    public String getSubcategory() {
        return this.subcategory;
    }

    public void setDuration(String duration) {
        this.duration = duration;
        values.put("duration", duration);
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDurationValue(long durationvalue) {
        this.durationvalue = durationvalue;
        values.put("durationvalue", durationvalue);
    }

    public long getDurationValue() {
        return this.durationvalue;
    }

    public void setDate(String date) {
        this.date = date;
        values.put("date", date);
    }

    public String getDate() {
        return this.date;
    }

    public void setDateValue(long datevalue) {
        this.datevalue = datevalue;
        values.put("datevalue", datevalue);
    }

    public long getDateValue() {
        return this.datevalue;
    }

    public void setDatetext(String datetext) {
        this.datetext = datetext;
        values.put("datetext", datetext);
    }

    public String getDatetext() {
        return this.datetext;
    }

    public void setPodcastid(long podcastid) {
        this.podcastid = podcastid;
        values.put("podcastid", podcastid);
    }

    public long getPodcastid() {
        return this.podcastid;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
        values.put("shareurl", shareurl);
    }

    public String getShareurl() {
        return this.shareurl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        values.put("thumbnail", thumbnail);
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setUplodate(String uplodate) {
        this.uplodate = uplodate;
        values.put("uplodate", uplodate);
    }

    public String getUplodate() {
        return this.uplodate;
    }

    /**
     * The value is kept in uplodateTimestamp but written under the uploadvalue key, matching the
     * column the Cursor constructor reads.
     */
    public void setUploadValue(long uploadvalue) {
        this.uplodateTimestamp = uploadvalue;
        values.put("uploadvalue", uplodateTimestamp);
    }

    public long getUploadValue() {
        return this.uplodateTimestamp;
    }

    /**
     * The status must not be null, because its code is read at once for the map; the map holds
     * that integer code, not the enum.
     */
    public void setStatus(Status status) {
        this.status = status;
        values.put("status", status.getCode());
    }

    public Status getStatus() {
        return this.status;
    }

    public void setNumcomments(int numcomments) {
        this.numcomments = numcomments;
        values.put("numcomments", numcomments);
    }

    public int getNumcomments() {
        return this.numcomments;
    }

    public void setNumrecommends(int numrecommends) {
        this.numrecommends = numrecommends;
        values.put("numrecommends", numrecommends);
    }

    public int getNumrecommends() {
        return this.numrecommends;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
        values.put("filesize", filesize);
    }

    public int getFilesize() {
        return this.filesize;
    }

    public void setPlayPosition(int position) {
        this.playPosition = position;
        values.put("play_position", playPosition);
    }

    public int getPlayPosition() {
        return this.playPosition;
    }

    /**
     * Re-puts the current value of each listed field into the map by calling its setter with its
     * own getter or inherited field. Status, play position and download time are not in the list,
     * so their map entries stay as their setters last left them.
     */
    public void generateContentValues() {
        setId(id);
        setTitle(title);
        setDescription(getDescription());
        setPodcasttitle(getPodcasttitle());
        setChanneltitle(channeltitle);
        setUsername(getUsername());
        setSubcategory(getSubcategory());
        setDuration(getDuration());
        setDurationValue(getDurationValue());
        setDate(getDate());
        setDateValue(getDateValue());
        setDatetext(getDatetext());
        setFile(file);
        setPodcastid(getPodcastid());
        setShareurl(getShareurl());
        setImage(image);
        setThumbnail(getThumbnail());
        setUplodate(getUplodate());
        setUploadValue(getUploadValue());
        setNumcomments(getNumcomments());
        setNumrecommends(getNumrecommends());
        setFilesize(getFilesize());
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller show up in later
     * reads, and the setters keep writing into it.
     */
    public ContentValues getContentValues() {
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(description);
        dest.writeString(podcasttitle);
        dest.writeString(username);
        dest.writeString(subcategory);
        dest.writeString(duration);
        dest.writeLong(durationvalue);
        dest.writeString(date);
        dest.writeLong(datevalue);
        dest.writeString(datetext);
        dest.writeLong(podcastid);
        dest.writeString(shareurl);
        dest.writeString(thumbnail);
        dest.writeString(uplodate);
        dest.writeLong(uplodateTimestamp);
        // Writes the status code, so a null status fails here; the Parcel constructor turns it
        // back into the enum with fromCode.
        dest.writeInt(status.getCode());
        dest.writeInt(numcomments);
        dest.writeInt(numrecommends);
        dest.writeInt(filesize);
        dest.writeInt(playPosition);
        dest.writeLong(downloadAt);
    }
}
