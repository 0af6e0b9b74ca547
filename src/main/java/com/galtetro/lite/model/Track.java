package com.galtetro.lite.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Something that can be played: an Audio or a Radio. The field names are the API's JSON names.
 * values is final so Gson skips it; the subclasses fill it through their setters.
 */
public abstract class Track implements Parcelable {

    protected Long id;
    protected String title;
    protected String file;
    protected String image;
    protected String channeltitle;
    protected final ContentValues values = new ContentValues();

    public Track() {
    }

    /**
     * Reads what writeToParcel writes, in the same order.
     */
    protected Track(Parcel in) {
        setId(in.readLong());
        setTitle(in.readString());
        setFile(in.readString());
        setImage(in.readString());
        setChanneltitle(in.readString());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getChanneltitle() {
        return channeltitle;
    }

    public void setChanneltitle(String channeltitle) {
        this.channeltitle = channeltitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id != null ? id : 0);
        dest.writeString(title);
        dest.writeString(file);
        dest.writeString(image);
        dest.writeString(channeltitle);
    }
}
