/*
 * Defines the podcast table: its column names, the full column list for queries, and the SQL to
 * create, drop and insert rows.
 */
package com.galtetro.lite.database.tables;

public interface PodcastTable {
	public static final String TABLE_NAME = "podcast";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String CHANNELNAME = "channelname";
    public static final String CHANNELID = "channelid";
    public static final String RANKING = "ranking";
    public static final String LASTUPDATETEXT = "lastupdatetext";
    /**
     * lastupdate is stored as TEXT while updatevalue is an INTEGER column; SQL_INSERT fills each
     * one separately.
     */
    public static final String LASTUPDATE = "lastupdate";
    public static final String UPDATEVALUE = "updatevalue";
    public static final String NUMAUDIOS = "numaudios";

    /**
     * Eleven columns with _id first; code that reads a cursor by index depends on this order.
     */
    public static final String[] ALL_COLUMNS = new String[]{
        ID,
        NAME,
        DESCRIPTION,
        IMAGE,
        CHANNELNAME,
        CHANNELID,
        RANKING,
        LASTUPDATETEXT,
        LASTUPDATE,
        UPDATEVALUE,
        NUMAUDIOS
    };

    /**
     * Used with the podcast id as the single string argument.
     */
    public static final String WHERE_ID_EQUALS = ID + "=?";

    /**
     * No column other than _id is unique, so inserting the same podcast twice with SQL_INSERT
     * creates two rows.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+NAME+" TEXT,"
			+DESCRIPTION+" TEXT,"
            +IMAGE+" TEXT,"
            +CHANNELNAME+" TEXT,"
            +CHANNELID+" INTEGER,"
            +RANKING+" INTEGER,"
            +LASTUPDATETEXT+" TEXT,"
            +LASTUPDATE+" TEXT,"
            +UPDATEVALUE+" INTEGER,"
            +NUMAUDIOS+" INTEGER "
			+ ")";
	
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Ten placeholders, name (1) through numaudios (10); _id is left to AUTOINCREMENT.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" +
            NAME + "," +
            DESCRIPTION + "," +
            IMAGE + "," +
            CHANNELNAME + "," +
            CHANNELID + "," +
            RANKING + "," +
            LASTUPDATETEXT + "," +
            LASTUPDATE + "," +
            UPDATEVALUE + "," +
            NUMAUDIOS +
            ") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
}
