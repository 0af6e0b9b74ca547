/*
 * SQLite open helper for the app's single database file, shared as one lazily created instance
 * that getInstance returns. onCreate builds the eight tables. When DATABASE_VERSION rises,
 * onUpgrade drops all of them and calls onCreate again, so podcasts, audios, downloads, comments
 * and news stored on the device are lost at each version bump.
 */
package com.galtetro.lite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade, which empties every table.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "galtetro.db";

    private static Database sInstance;


    /**
     * Create an instance of Database
     */
    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Initialize the singleton instance
     */
    private static void createInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two helpers.
        if (sInstance == null) {
            synchronized (Database.class) {
                if (sInstance == null) {
                    // Uses the application context so the static reference does not hold on to the
                    // Activity or Service that made the first call.
                    sInstance = new Database(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Get the singleton Database instance, creating it if it has not been created yet
     */
    public static Database getInstance(Context context) {
        // The context matters only on the first call; later calls return the existing instance
        // whatever context they pass.
        createInstance(context);
        return sInstance;
    }

    /**
     * Executed the first time we get a readable or writable database.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE podcast ( _id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,description TEXT,image TEXT,channelname TEXT,channelid INTEGER,ranking INTEGER,lastupdatetext TEXT,lastupdate TEXT,updatevalue INTEGER,numaudios INTEGER )");
        db.execSQL("CREATE TABLE audio ( _id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,description TEXT,podcasttitle TEXT,channeltitle TEXT,username TEXT,subcategory TEXT,duration TEXT,durationvalue INTEGER,date TEXT,datevalue INTEGER,datetext TEXT,file TEXT,podcastid INTEGER,shareurl TEXT,image TEXT,thumbnail TEXT,uplodate TEXT,uploadvalue INTEGER,status INTEGER ,numcomments INTEGER ,numrecommends INTEGER ,filesize INTEGER ,play_position INTEGER ,download_at INTEGER  )");
        db.execSQL("CREATE TABLE playing ( _id INTEGER PRIMARY KEY AUTOINCREMENT,audioid INTEGER,position INTEGER,playing NUMERIC )");
        db.execSQL("CREATE TABLE audiopodcast ( _id INTEGER PRIMARY KEY AUTOINCREMENT,audioid INTEGER )");
        db.execSQL("CREATE TABLE audiodownload ( _id INTEGER PRIMARY KEY AUTOINCREMENT,audioid INTEGER,queueid INTEGER,size INTEGER,progress INTEGER,file TEXT,download_at INTEGER )");
        db.execSQL("CREATE TABLE audiofeatured ( _id INTEGER PRIMARY KEY AUTOINCREMENT,audioid INTEGER )");
        db.execSQL("CREATE TABLE comment ( _id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,datepost TEXT,timestamp INTEGER,userimage TEXT,username TEXT,userid INTEGER,audioid INTEGER )");
        // UNIQUE(link) ON CONFLICT REPLACE means inserting a news item whose link is already
        // stored deletes the old row and inserts the new one; NewsJob's insert updates existing
        // items this way.
        db.execSQL("CREATE TABLE news ( _id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,description TEXT,image TEXT,link TEXT,pubdate TEXT, UNIQUE(link) ON CONFLICT REPLACE)");
    }

    /**
     * onUpgrade() will only be called on devices that have this database already;
     * all tables are dropped and created again.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.onUpgradeDropTablesAndCreate(db);
    }

    /**
     * When we upgrade we DROP our tables and call to onCreate
     */
    private final void onUpgradeDropTablesAndCreate(SQLiteDatabase db) {
        // None of the tables declares a foreign key, so the order of these drops does not matter.
        db.execSQL("DROP TABLE IF EXISTS podcast");
        db.execSQL("DROP TABLE IF EXISTS audio");
        db.execSQL("DROP TABLE IF EXISTS playing");
        db.execSQL("DROP TABLE IF EXISTS audiopodcast");
        db.execSQL("DROP TABLE IF EXISTS audiodownload");
        db.execSQL("DROP TABLE IF EXISTS audiofeatured");
        db.execSQL("DROP TABLE IF EXISTS comment");
        db.execSQL("DROP TABLE IF EXISTS news");
        // Rebuilds all the tables empty with the current schema.
        onCreate(db);
    }

}
