/*
 * Holds one podcast record and keeps it in step with three forms: a database row, an Android
 * Parcel and a ContentValues map for writes. Each setter stores the field and also puts the same
 * value under its column key into the shared values map, so filling the object from a Cursor or
 * Parcel fills both at once. The Cursor and Parcel constructors both go through the setters.
 * getContentValues re-puts every field before returning the map, and the update timestamp can be
 * derived from the date text on first read.
 */
package com.galtetro.lite.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Podcast implements Parcelable {

  private long   id;
  private String name;
  private String description;
  private String image;
  private int    channelid;
  private String channelname;
  private int    numaudios;
  private int    ranking;
  private String lastupdate;
  private String lastupdatetext;

  /**
   * Gson fills this from the JSON key lastupdatetimestamp, while the column and ContentValues key
   * are updatevalue. It holds epoch seconds, the unit getUpdateValue derives.
   */
  @SerializedName("lastupdatetimestamp")
  private long updatevalue;

  /**
   * The day/month/year pattern means lastupdate text such as "05/03/2014" parses as 5 March 2014,
   * not 3 May.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

  /**
   * Mirrors the fields under their column names. Every getContentValues call returns this same
   * instance, so a later setter call changes a map a caller may already hold.
   */
  private final ContentValues values = new ContentValues();

  public Podcast() {
  }

  /**
   * Columns are found by name, so their order in the query doesn't matter, but the query must
   * select every column read here, _id included.
   */
  public Podcast(Cursor cursor) {
    setId(cursor.getLong(cursor.getColumnIndex("_id")));
    setName(cursor.getString(cursor.getColumnIndex("name")));
    setDescription(cursor.getString(cursor.getColumnIndex("description")));
    setImage(cursor.getString(cursor.getColumnIndex("image")));
    setChannelname(cursor.getString(cursor.getColumnIndex("channelname")));
    setChannelid(cursor.getInt(cursor.getColumnIndex("channelid")));
    setRanking(cursor.getInt(cursor.getColumnIndex("ranking")));
    setLastupdatetext(cursor.getString(cursor.getColumnIndex("lastupdatetext")));
    setLastupdate(cursor.getString(cursor.getColumnIndex("lastupdate")));
    setUpdateValue(cursor.getLong(cursor.getColumnIndex("updatevalue")));
    setNumaudios(cursor.getInt(cursor.getColumnIndex("numaudios")));
  }

  /**
   * Reads values in exactly the order writeToParcel writes them. Changing one order without the
   * other shifts every later value into the wrong field.
   */
  protected Podcast(Parcel in) {
    setId(in.readLong());
    setName(in.readString());
    setDescription(in.readString());
    setImage(in.readString());
    setChannelname(in.readString());
    setChannelid(in.readInt());
    setRanking(in.readInt());
    setLastupdatetext(in.readString());
    setLastupdate(in.readString());
    setUpdateValue(in.readLong());
    setNumaudios(in.readInt());
  }

  public void setId(Long id) {
    this.id = id;
    values.put("_id", id);
  }

  public Long getId() {
    return id;
  }

  public void setName(String name) {
    this.name = name;
    values.put("name", name);
  }

  public String getName() {
    return name;
  }

  public void setDescription(String description) {
    this.description = description;
    values.put("description", description);
  }

  public String getDescription() {
    return description;
  }

  public void setImage(String image) {
    this.image = image;
    values.put("image", image);
  }

  public String getImage() {
    return image;
  }

  public void setChannelname(String channelname) {
    this.channelname = channelname;
    values.put("channelname", channelname);
  }

  public String getChannelname() {
    return channelname;
  }

  public void setChannelid(int channelid) {
    this.channelid = channelid;
    values.put("channelid", channelid);
  }

  public int getChannelid() {
    return channelid;
  }

  public void setRanking(int ranking) {
    this.ranking = ranking;
    values.put("ranking", ranking);
  }

  public int getRanking() {
    return ranking;
  }

  public void setLastupdatetext(String lastupdatetext) {
    this.lastupdatetext = lastupdatetext;
    values.put("lastupdatetext", lastupdatetext);
  }

  public String getLastupdatetext() {
    return lastupdatetext;
  }

  public void setLastupdate(String lastupdate) {
    this.lastupdate = lastupdate;
    values.put("lastupdate", lastupdate);
  }

  public String getLastupdate() {
    return lastupdate;
  }

  public void setUpdateValue(long updatevalue) {
    this.updatevalue = updatevalue;
    values.put("updatevalue", updatevalue);
  }

  public long getUpdateValue() {
    // With no timestamp but with a date text, the text is parsed and the result is cached through
    // the setter, so later calls skip parsing. For example, "05/03/2014" becomes the epoch
    // seconds of midnight on 5 March 2014 in the default time zone, as the timestamp holds.
    // Unparsable text leaves the value at 0.
    if (updatevalue == 0 && !TextUtils.isEmpty(getLastupdate())) {
      try {
        setUpdateValue(sdf.parse(getLastupdate()).getTime() / 1000L);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return updatevalue;
  }

  public void setNumaudios(int numaudios) {
    this.numaudios = numaudios;
    values.put("numaudios", numaudios);
  }

  public int getNumaudios() {
    return numaudios;
  }

  /**
   * Fields set without the setters, as Gson does by reflection after the no-arg constructor, are
   * not yet in values. Re-putting each field here brings the map in line with the fields before it
   * is returned.
   */
  public ContentValues getContentValues() {
    setId(id);
    setName(name);
    setDescription(description);
    setImage(image);
    setChannelname(channelname);
    setChannelid(channelid);
    setRanking(ranking);
    setLastupdatetext(lastupdatetext);
    setLastupdate(lastupdate);
    setUpdateValue(updatevalue);
    setNumaudios(numaudios);
    return values;
  }

  @Override
  public int describeContents() {
    // Returning 0 declares that the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(image);
    dest.writeString(channelname);
    dest.writeInt(channelid);
    dest.writeInt(ranking);
    dest.writeString(lastupdatetext);
    dest.writeString(lastupdate);
    dest.writeLong(updatevalue);
    dest.writeInt(numaudios);
  }

  /**
   * Android calls this to rebuild a Podcast, or an array of them, from a Parcel through the
   * protected Parcel constructor.
   */
  public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
    @Override
    public Podcast createFromParcel(Parcel in) {
      return new Podcast(in);
    }

    @Override
    public Podcast[] newArray(int size) {
      return new Podcast[size];
    }
  };
}
