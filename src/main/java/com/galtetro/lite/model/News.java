/*
 * Holds one news item's five text fields and moves them between three forms: a cursor row, a
 * Parcel, and ContentValues for the news table. All three paths use the same field order: title,
 * description, image, link, pubDate.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galtetro.lite.database.tables.NewsTable;

/**
 * One item of the news feed, as stored in the news table.
 */
public class News implements Parcelable {

    private String title;
    private String description;
    private String image;
    private String link;
    private String pubDate;

    public News(String title, String description, String image, String link, String pubDate) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.link = link;
        this.pubDate = pubDate;
    }

    /**
     * Reads the row the cursor currently points at. Columns are found by name, so their order in
     * the query does not matter, but all five must be in the projection.
     */
    public News(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex(NewsTable.TITLE)),
                cursor.getString(cursor.getColumnIndex(NewsTable.DESCRIPTION)),
                cursor.getString(cursor.getColumnIndex(NewsTable.IMAGE)),
                cursor.getString(cursor.getColumnIndex(NewsTable.LINK)),
                cursor.getString(cursor.getColumnIndex(NewsTable.PUBDATE)));
    }

    protected News(Parcel in) {
        // Reads the five strings in the order writeToParcel writes them. Changing one order
        // without the other shifts every field into the wrong slot.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    /**
     * Builds a row for the news table. Null fields are put as nulls, so they become NULL columns
     * rather than empty text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(NewsTable.TITLE, title);
        values.put(NewsTable.DESCRIPTION, description);
        values.put(NewsTable.IMAGE, image);
        values.put(NewsTable.LINK, link);
        values.put(NewsTable.PUBDATE, pubDate);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(pubDate);
    }
}
