/*
 * Defines the playing table, an ordered queue of audio ids with position and playing columns, and
 * its create, drop, query and insert SQL.
 */
package com.galtetro.lite.database.tables;

@SuppressWarnings("unused")
public interface PlayingTable {
    public static final String TABLE_NAME = "playing";
    public static final String ID = "_id";
	public static final String AUDIOID = "audioid";
    public static final String POSITION = "position";
    public static final String PLAYING = "playing";

    public static final String[] ALL_COLUMNS = new String[]{
            ID,
            AUDIOID,
            POSITION,
            PLAYING,
    };

	public static final String WHERE_ID_EQUALS = ID + "=?";
	public static final String WHERE_AUDIOID_EQUALS = AUDIOID + "=?";
    /**
     * Returns the queued ids in ascending position order. DeleteOrphanAudiosJob uses it inside NOT
     * IN, where the order has no effect and only membership counts.
     */
    public static final String SELECT_AUDIO_ID_COLUMNS = "SELECT " + AUDIOID + " FROM " + TABLE_NAME + " ORDER BY " + POSITION + " ASC";

    /**
     * playing is declared NUMERIC rather than INTEGER, which gives it SQLite's numeric affinity.
     */
    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
            + " " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + AUDIOID + " INTEGER,"
            + POSITION + " INTEGER,"
            + PLAYING + " NUMERIC "
            + ")";

    public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Binds audioid, position and playing in that order; _id comes from AUTOINCREMENT.
     */
    public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " ("+ AUDIOID +","+ POSITION +","+ PLAYING +") VALUES ( ?, ?, ? )";
}
