/*
 * Defines the news table and its create, drop and insert SQL.
 */
package com.galtetro.lite.database.tables;

public interface NewsTable {
	public static final String TABLE_NAME = "news";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String LINK = "link";
    public static final String PUBDATE = "pubdate";

    public static final String[] ALL_COLUMNS = new String[]{
        ID,
        TITLE,
        DESCRIPTION,
        IMAGE,
        LINK,
        PUBDATE
    };

    public static final String WHERE_ID_EQUALS = ID + "=?";
	
	/**
	 * The UNIQUE constraint on link with ON CONFLICT REPLACE means that inserting an item whose
	 * link is already stored deletes the old row and adds the new one under a fresh _id, so
	 * re-inserting the same items does not create duplicates.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+TITLE+" TEXT,"
            +DESCRIPTION+" TEXT,"
			+IMAGE+" TEXT,"
			+LINK+" TEXT,"
			+PUBDATE+" TEXT, UNIQUE("+LINK+") ON CONFLICT REPLACE)"
			;
	
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Five placeholders, title (1) through pubdate (5); _id comes from AUTOINCREMENT.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" +
    		TITLE + "," +
			DESCRIPTION + "," +
    		IMAGE + "," +
    		LINK + "," +
    		PUBDATE +
            ") VALUES ( ?, ?, ?, ?, ? )";
}
