/*
 * Names the audiodownload table and its columns, and holds the SQL strings that create, drop,
 * query and insert into it.
 */
package com.galtetro.lite.database.tables;

public interface AudioDownloadTable {
	public static final String TABLE_NAME = "audiodownload";
	public static final String ID = "_id";
	public static final String AUDIOID = "audioid";
    public static final String QUEUEID = "queueid";
	public static final String SIZE = "size";
	public static final String PROGRESS = "progress";
	public static final String FILE = "file";
	public static final String DOWNLOAD_AT = "download_at";

	public static final String[] ALL_COLUMNS = new String[]{
		ID,
		AUDIOID,
        QUEUEID,
		SIZE,
		PROGRESS,
		FILE,
		DOWNLOAD_AT
	};


    /**
     * The same as ALL_COLUMNS without _id and download_at.
     */
    public static final String[] ALL_COLUMNS_NO_ID_NO_DOWNLOAD_AT = new String[]{
            AUDIOID,
            QUEUEID,
            SIZE,
            PROGRESS,
            FILE
    };
	

	/**
	 * SELECT_AUDIO_ID_COLUMNS reads "SELECT audioid FROM audiodownload" and can be used as a
	 * subquery.
	 */
	public static final String WHERE_ID_EQUALS = ID + "=?",
							   WHERE_AUDIO_ID_EQUALS = AUDIOID + "=?",
                               WHERE_QUEUE_ID_EQUALS = QUEUEID + "=?",
                               SELECT_AUDIO_ID_COLUMNS = "SELECT " + AUDIOID + " FROM " + TABLE_NAME;

    public static final String[] AUDIOID_QUEUEID_COLUMN = {AUDIOID, QUEUEID};
	
	/**
	 * audioid and queueid carry no UNIQUE constraint, so several rows may point at one audio; only
	 * _id is unique.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+AUDIOID+" INTEGER,"
            +QUEUEID+" INTEGER,"
			+SIZE+" INTEGER,"
			+PROGRESS+" INTEGER,"
			+FILE+" TEXT,"
			+DOWNLOAD_AT+" INTEGER "
			+ ")";
	
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Binds audioid only; the other columns start as NULL and _id is assigned by AUTOINCREMENT.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" + AUDIOID + ") VALUES ( ? )";
}
