package com.galtetro.lite.database.tables;

import com.galtetro.lite.model.Audio;

/**
 * Defines the audio table: its column names, the full column list for queries, and the SQL to
 * create, drop and insert rows, plus a query for rows in the downloading state. The jobs in this
 * package update rows by _id through WHERE_ID_EQUALS. The audioid columns of the other tables
 * point at rows here.
 */
public interface AudioTable {

	public static final String TABLE_NAME = "audio";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String PODCASTTITLE = "podcasttitle";
	public static final String CHANNELTITLE = "channeltitle";
	public static final String USERNAME = "username";
	public static final String SUBCATEGORY = "subcategory";
	public static final String DURATION = "duration";
	public static final String DURATIONVALUE = "durationvalue";
	public static final String DATE = "date";
	public static final String DATEVALUE = "datevalue";
	public static final String DATETEXT = "datetext";
	public static final String FILE = "file";
	public static final String PODCASTID = "podcastid";
    public static final String SHAREURL = "shareurl";
    public static final String IMAGE = "image";
    public static final String THUMBNAIL = "thumbnail";
    public static final String UPLODATE = "uplodate";
    public static final String UPLOADVALUE = "uploadvalue";
    public static final String STATUS = "status";
    public static final String NUM_COMMENTS = "numcomments";
    public static final String NUM_RECOMMENDS = "numrecommends";
    public static final String FILESIZE = "filesize";
    /**
     * Written one row at a time by SavePlayingPositionJob.
     */
    public static final String PLAY_POSITION = "play_position";
    public static final String DOWNLOAD_AT = "download_at";

	/**
	 * Lists all 25 columns with _id first; a query using it gets cursor indices in this order, so
	 * inserting a name anywhere shifts the index of every later column.
	 */
	public static final String[] ALL_COLUMNS = new String[]{
    	ID, TITLE,DESCRIPTION,PODCASTTITLE,CHANNELTITLE,USERNAME,SUBCATEGORY,
    	DURATION,DURATIONVALUE,DATE,DATEVALUE,DATETEXT,FILE,PODCASTID,SHAREURL,IMAGE,THUMBNAIL,
    	UPLODATE,UPLOADVALUE,STATUS,NUM_COMMENTS,NUM_RECOMMENDS,FILESIZE,PLAY_POSITION,DOWNLOAD_AT
    };
	
	public static final String[] ID_COLUMN = new String[]{ ID };

	/**
	 * Used with the id as a string argument; for example args {"42"} matches the row whose _id is
	 * 42.
	 */
	public static final String WHERE_ID_EQUALS = ID + "=?";
	
	/**
	 * A column added here must also be added to ALL_COLUMNS and SQL_INSERT, and the insert's
	 * placeholder count has to match its column list.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+TITLE+" TEXT,"
			+DESCRIPTION+" TEXT,"
			+PODCASTTITLE+" TEXT,"
			+CHANNELTITLE+" TEXT,"
			+USERNAME+" TEXT,"
			+SUBCATEGORY+" TEXT,"
			+DURATION+" TEXT,"
			+DURATIONVALUE+" INTEGER,"
			+DATE+" TEXT,"
			+DATEVALUE+" INTEGER,"
			+DATETEXT+" TEXT,"
			+FILE+" TEXT,"
			+PODCASTID+" INTEGER,"
			+SHAREURL+" TEXT,"
            +IMAGE+" TEXT,"
            +THUMBNAIL+" TEXT,"
            +UPLODATE+" TEXT,"
            +UPLOADVALUE+" INTEGER,"
            +STATUS+" INTEGER "+","
            +NUM_COMMENTS+" INTEGER "+","
            +NUM_RECOMMENDS+" INTEGER "+","
            +FILESIZE+" INTEGER "+","
            +PLAY_POSITION+" INTEGER "+","
            +DOWNLOAD_AT+" INTEGER  " 
			+ ")";
	
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Leaves out _id so AUTOINCREMENT assigns it; binding index 1 is title and index 24 is
	 * download_at, following the order of the listed names.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" +
    		TITLE + "," +
    		DESCRIPTION + "," +
    		PODCASTTITLE + "," +
    		CHANNELTITLE + "," +
    		USERNAME + "," +
    		SUBCATEGORY + "," +
    		DURATION + "," +
    		DURATIONVALUE + "," +
    		DATE + "," +
    		DATEVALUE+ "," +
    		DATETEXT + "," +
    		FILE + "," +
    		PODCASTID + "," +
    		SHAREURL + "," +
    		IMAGE + "," +
    		THUMBNAIL + "," +
    		UPLODATE + "," +
    		UPLOADVALUE + "," +
    		STATUS + "," +
    		NUM_COMMENTS + "," +
    		NUM_RECOMMENDS + "," +
    		FILESIZE + "," +
    		PLAY_POSITION+ "," +
    		DOWNLOAD_AT +
    		") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * The status code is read once, when the interface is initialised, and pasted into the SQL as
     * a literal, giving "SELECT _id FROM audio WHERE status=" followed by that code.
     */
    public static final String SELECT_AUDIO_WHERE_DOWNLOADING = "SELECT " + ID + " FROM " + TABLE_NAME + " WHERE " + STATUS + "=" + Audio.Status.DOWNLOADING.getCode();
}
