/*
 * Defines the comment table and its create, drop and insert SQL. Each row holds comment text,
 * poster details and the id of the audio the comment belongs to.
 */
package com.galtetro.lite.database.tables;

public interface CommentTable {
	public static final String TABLE_NAME = "comment";
	public static final String ID = "_id";
	public static final String TEXT = "text";
	public static final String DATEPOST = "datepost";
    public static final String TIMESTAMP = "timestamp";
    public static final String USERIMAGE = "userimage";
    public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String AUDIOID = "audioid";

    /**
     * Eight columns with _id first; queries using the list get cursor indices in this order.
     */
    public static final String[] ALL_COLUMNS = new String[]{
        ID,
        TEXT,
        DATEPOST,
        TIMESTAMP,
        USERIMAGE,
        USERNAME,
        USERID,
        AUDIOID,
    };

    public static final String WHERE_ID_EQUALS = ID + "=?";
	
	/**
	 * datepost is stored as TEXT while timestamp is an INTEGER column.
	 */
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+TEXT+" TEXT,"
            +DATEPOST+" TEXT,"
			+TIMESTAMP+" INTEGER,"
			+USERIMAGE+" TEXT,"
			+USERNAME+" TEXT,"
			+USERID+" INTEGER,"
			+AUDIOID+" INTEGER "
			+ ")";
	
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	/**
	 * Seven placeholders, bound from text (1) to audioid (7); _id is left to AUTOINCREMENT.
	 */
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" +
    		TEXT + "," +
			DATEPOST + "," +
    		TIMESTAMP + "," +
    		USERIMAGE + "," +
    		USERNAME + "," +
    		USERID + "," +
    		AUDIOID +
            ") VALUES ( ?, ?, ?, ?, ?, ?, ? )";
}
