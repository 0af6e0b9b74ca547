/*
 * Names the audiofeatured table, a list of audio ids, and holds its create, drop and insert SQL.
 */
package com.galtetro.lite.database.tables;

public interface AudioFeaturedTable {
	public static final String TABLE_NAME = "audiofeatured";
	public static final String ID = "_id";
	public static final String AUDIOID = "audioid";

    public static final String[] ALL_COLUMNS = new String[]{
        ID,
        AUDIOID,
    };

    /**
     * DeleteOrphanAudiosJob inlines SELECT_AUDIO_ID_COLUMNS in a NOT IN test, so an audio listed
     * here is kept.
     */
    public static final String WHERE_ID_EQUALS = ID + "=?",
            SELECT_AUDIO_ID_COLUMNS = "SELECT " + AUDIOID + " FROM " + TABLE_NAME;

    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
        +" "+ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
        +AUDIOID+" INTEGER "
        + ")";

    public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * One parameter, the audio id; _id comes from AUTOINCREMENT.
     */
    public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " (" + AUDIOID + ") VALUES ( ? )";
}
